/*
 * A React Native view manager that shows a camera preview and pushes it as a live stream through
 * the Qiniu Pili SDK, turning SDK state changes into direct events for JS. createViewInstance
 * builds the preview view, the StreamingProfile, the camera setting and the MediaStreamingManager,
 * and registers this object for all four SDK callbacks. The publishUrl prop stores the URL and
 * calls prepare; the SDK then reports READY, and streaming starts there or on a later
 * publishStatus change, decided by isStreaming and isStreamReady. Host pause, resume and destroy
 * are forwarded to the streaming manager. All of this state lives in single fields, so each new
 * view instance replaces the previous one's.
 */
package com.welrorix.viewmanagers;

import android.hardware.Camera;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.qiniu.android.dns.DnsManager;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.http.DnspodFree;
import com.qiniu.android.dns.local.AndroidDnsServer;
import com.qiniu.android.dns.local.Resolver;
import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.AudioSourceCallback;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.MediaStreamingManager;
import com.qiniu.pili.droid.streaming.StreamStatusCallback;
import com.qiniu.pili.droid.streaming.StreamingEnv;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.StreamingSessionListener;
import com.qiniu.pili.droid.streaming.StreamingState;
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener;
import com.welrorix.CameraPreviewFrameView;
import com.welrorix.constants.QiniuStreamEventConstants;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

public class QiniuStreamingViewManager extends SimpleViewManager<CameraPreviewFrameView> implements LifecycleEventListener,
        StreamingStateChangedListener,
        StreamingSessionListener,
        StreamStatusCallback,
        AudioSourceCallback {


    /**
     * 配置
     */
    private CameraStreamingSetting cameraSetting;
    /**
     * Created in initCameraPreviewFrameView; the prop setters, stopStreaming and
     * onDropViewInstance call it without a null check, so they rely on createViewInstance having
     * run first.
     */
    private MediaStreamingManager mMediaStreamingManager;
    /**
     * Holds the publish URL set by setPublishUrl, which startStreaming reads back to decide
     * whether to start.
     */
    private StreamingProfile mProfile;

    /**
     * 上下文
     */
    private ThemedReactContext context;

    /**
     * 视图
     */
    private CameraPreviewFrameView cameraPreviewFrameView;

    /**
     * js事件管理
     */
    private RCTEventEmitter mEventEmitter;
    /**
     * 是否正在直播: publishStatus as JS last set it, null until then
     */
    private Boolean isStreaming = null;
    /**
     * 是否准备好可以直播
     */
    private Boolean isStreamReady = false;


    // RN 生命周期相关


    @Override
    public void onHostResume() {
        // Resume and pause are forwarded only once a streaming manager exists.
        if (mMediaStreamingManager != null) {
            mMediaStreamingManager.resume();
        }
    }

    @Override
    public void onHostPause() {
        if (mMediaStreamingManager != null) {
            mMediaStreamingManager.pause();
        }
    }

    @Override
    public void onHostDestroy() {
        // The listener is removed first so later host events do not reach the destroyed manager.
        context.removeLifecycleEventListener(this);
        if (mMediaStreamingManager != null) {
            mMediaStreamingManager.destroy();
        }
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Each name is registered with an identical registrationName, e.g. "onReady" arrives in JS
        // as the onReady prop and "on_preparing" as on_preparing.
        MapBuilder.Builder builder = MapBuilder.builder();
        for (String eventName: QiniuStreamEventConstants.EVENT_LIST) {
            builder.put(eventName, MapBuilder.of("registrationName", eventName));
        }
        return builder.build();
    }

    // 内部初始化
    @Override
    protected CameraPreviewFrameView createViewInstance(ThemedReactContext context) {
        // The context is kept so onHostDestroy and onDropViewInstance can remove this listener and
        // the preview view can be built from it.
        this.context = context;
        this.context.addLifecycleEventListener(this);
        this.mEventEmitter = context.getJSModule(RCTEventEmitter.class);

        // The SDK environment is initialised before initCameraPreviewFrameView constructs the
        // streaming manager.
        StreamingEnv.init(this.context);

        // 直播视图初始化
        initCameraPreviewFrameView();

        return cameraPreviewFrameView;
    }

    /**
     * 移除了视图
     * @param view
     */
    @Override
    public void onDropViewInstance(CameraPreviewFrameView view) {
        super.onDropViewInstance(view);
        context.removeLifecycleEventListener(this);
        // Destroys the manager even though onHostDestroy may already have done so.
        mMediaStreamingManager.destroy();
    }

    // 七牛流推流SDK相关

    /**
     * 设置视图
     */
    private void initCameraPreviewFrameView() {
        cameraPreviewFrameView = new CameraPreviewFrameView(context);
        cameraPreviewFrameView.setKeepScreenOn(true);
        // 设置推流配置
        mProfile = new StreamingProfile();
        // The publish URL is not set here; it arrives later through the publishUrl prop before
        // prepare is called.
        mProfile.setVideoQuality(20)
                .setAudioQuality(11)
                .setEncodingSizeLevel(1)
                .setEncoderRCMode(StreamingProfile.EncoderRCModes.QUALITY_PRIORITY)
                .setStreamStatusConfig(new StreamingProfile.StreamStatusConfig(3))
                .setBitrateAdjustMode(StreamingProfile.BitrateAdjustMode.Auto)
                .setDnsManager(getDnsManager());

        // 创建摄像机相机配置
        cameraSetting = new CameraStreamingSetting();
        // The front camera is the starting camera; the direction prop can switch it afterwards.
        cameraSetting.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)
                .setCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT)
                .setContinuousFocusModeEnabled(true)
                .setCameraPrvSizeLevel(CameraStreamingSetting.PREVIEW_SIZE_LEVEL.MEDIUM)
                .setCameraPrvSizeRatio(CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_16_9);

        // The preview view doubles as the SDK's rendering surface, with software video and
        // hardware audio encoding.
        mMediaStreamingManager = new MediaStreamingManager(context, cameraPreviewFrameView, AVCodecType.SW_VIDEO_WITH_HW_AUDIO_CODEC);
        // This object receives all four callback kinds, but only onStateChanged does any work.
        mMediaStreamingManager.setStreamingStateListener(this);
        mMediaStreamingManager.setStreamingSessionListener(this);
        mMediaStreamingManager.setStreamStatusCallback(this);
        mMediaStreamingManager.setAudioSourceCallback(this);
    }


    /**
     * 获取视图ID
     * @return 视图id value
     */
    private int getId() {
        // Events target the React tag of the most recently created preview view, since the field
        // is overwritten on each createViewInstance.
        return cameraPreviewFrameView.getId();
    }

    @Override
    public void onStateChanged(StreamingState streamingState, Object extra) {
        Log.e("七牛stream(状态更新)", "streamingState = " + streamingState + "extra = " + extra);
        switch (streamingState) {
            case PREPARING:
                Log.e("七牛stream(状态更新)", "预备中");
                // Most states are forwarded as events with no payload.
                mEventEmitter.receiveEvent(getId(), QiniuStreamEventConstants.ON_PREPARING, null);
                break;
            case READY:
                // READY starts streaming at once unless publishStatus was last set to false; later
                // publishStatus changes start or stop it.
                isStreamReady = true;
                Log.e("七牛stream(状态更新)", "准备好了");
                // Trace: publishStatus never set (null) or true starts streaming here; false
                // leaves it idle until publishStatus changes.
                if (!Boolean.FALSE.equals(isStreaming)) startStreaming();
                // 准备好直播后事件传递
                WritableMap readyEvent = Arguments.createMap();
                // The payload holds fixed values, not stream data; the torch event sends the same
                // three fields.
                readyEvent.putDouble("target", 2.222222E06);
                readyEvent.putString("url", "22222");
                readyEvent.putBoolean("loading", true);
                mEventEmitter.receiveEvent(getId(), QiniuStreamEventConstants.ON_READY, readyEvent);

                break;
            case CONNECTING:
                Log.e("七牛stream(状态更新)", "连接中");
                mEventEmitter.receiveEvent(getId(), QiniuStreamEventConstants.ON_CONNECTING, null);
                break;
            case STREAMING:
                Log.e("七牛stream(状态更新)", "推流中");
                mEventEmitter.receiveEvent(getId(), QiniuStreamEventConstants.ON_STREAMING, null);
                break;
            case SHUTDOWN:
                Log.e("七牛stream(状态更新)", "直播中断");
                mEventEmitter.receiveEvent(getId(), QiniuStreamEventConstants.ON_SHUTDOWN, null);
                break;
            case IOERROR:
                Log.e("七牛stream(状态更新)", "网络连接失败");
                mEventEmitter.receiveEvent(getId(), QiniuStreamEventConstants.ON_IO_ERROR, null);
                break;
            case OPEN_CAMERA_FAIL:
                Log.e("七牛stream(状态更新)", "摄像头打开失败");
                mEventEmitter.receiveEvent(getId(), QiniuStreamEventConstants.ON_OPEN_CAMERA_FAIL, null);
                break;
            case DISCONNECTED:
                Log.e("七牛stream(状态更新)", "已经断开连接");
                mEventEmitter.receiveEvent(getId(), QiniuStreamEventConstants.ON_DISCONNECTED, null);
                break;
            case TORCH_INFO:
                Log.e("七牛stream(状态更新)", "开启闪光灯");
                // 闪光灯信息事件传递
                WritableMap torchEvent = Arguments.createMap();
                torchEvent.putDouble("target", 2.222222E06);
                torchEvent.putString("url", "22222");
                torchEvent.putBoolean("loading", true);
                mEventEmitter.receiveEvent(getId(), QiniuStreamEventConstants.ON_TORCH_INFO, torchEvent);
                break;
            // Any other state is ignored without an event.
            default:
                break;
        }
    }

    /**
     * 设置 dns管理
     * @return
     */
    private static DnsManager getDnsManager() {
        // Resolvers are passed in the order DnspodFree, system DNS, then a resolver at a fixed
        // public address.
        IResolver dnspodResolver = new DnspodFree();
        IResolver systemResolver = AndroidDnsServer.defaultResolver();
        IResolver publicResolver = null;
        try {
            publicResolver = new Resolver(InetAddress.getByName("119.29.29.29"));
        } catch (IOException e) {
            // If creating that resolver throws, the third array slot stays null.
            e.printStackTrace();
        }
        return new DnsManager(NetworkInfo.normal, new IResolver[]{dnspodResolver, systemResolver, publicResolver});
    }

    /**
     * 开始推流
     */
    private void startStreaming() {
        final String url = mProfile.getPublishUrl();
        Log.i("startStreaming", url);
        // An empty URL means setPublishUrl never stored one, so nothing starts; each non-empty
        // call spawns its own thread.
        if (!TextUtils.isEmpty(url)) {
            // The SDK start call runs off the calling thread, whether that is the state callback
            // or a prop setter.
            new Thread(new Runnable() {
                @Override
                public void run() {
                if (mMediaStreamingManager != null) mMediaStreamingManager.startStreaming();
                }
            }).start();
        }
    }

    /**
     * 结束推流
     */
    private void stopStreaming() {
        // Only reached from setStreamPublishStatus after READY, when the manager exists.
        mMediaStreamingManager.stopStreaming();
    }


    @Override
    public boolean onRestartStreamingHandled(int i) {
        // Both restart and audio-failure callbacks return false, reporting the event as not
        // handled here.
        return false;
    }

    @Override
    public boolean onRecordAudioFailedHandled(int i) {
        return false;
    }

    // 流状态
    @Override
    public void notifyStreamStatusChanged(StreamingProfile.StreamStatus streamStatus) {
    }
    // 音频
    @Override
    public void onAudioSourceAvailable(ByteBuffer byteBuffer, int i, long l, boolean b) {
    }
    // 预览尺寸
    @Override
    public Camera.Size onPreviewSizeSelected(List<Camera.Size> list) {
        // Returns null and 0, so no preview size or frame rate is chosen here.
        return null;
    }
    // 预览帧速率
    @Override
    public int onPreviewFpsSelected(List<int[]> list) {
        return 0;
    }

    // 开始推流停流参数
    @ReactProp(name = "publishStatus")
    public void setStreamPublishStatus(CameraPreviewFrameView cameraPreviewFrameView,Boolean publishStatus) {
        // The value is remembered before READY, which it decides; afterwards true or null (unset)
        // starts streaming, false stops it.
        if (this.isStreaming != publishStatus) {
            this.isStreaming = publishStatus;
        }
        // 判断是否可以进行推流
        if (isStreamReady) {
            // Trace: after READY, true or null calls startStreaming and false calls stopStreaming;
            // before READY nothing runs and onStateChanged applies the stored value instead.
            if (!Boolean.FALSE.equals(publishStatus)) {
                startStreaming();
            } else {
                stopStreaming();
            }
        }
    }

    // 配置推流地址及推流都关键信息
    @ReactProp(name = "publishUrl")
    public void setPublishUrl(CameraPreviewFrameView cameraPreviewFrameView,String url) {
        try {
            Log.i("urlurlurl", String.valueOf(url));
            // A null or empty URL is ignored; every non-empty value stores the URL and calls
            // prepare again.
            if (url != null && !TextUtils.isEmpty(url)) {
                mProfile.setPublishUrl(url);
                mMediaStreamingManager.prepare(cameraSetting, mProfile);
                Log.i("urlurlurl222", url);
            }
        } catch (URISyntaxException e) {
            // When the URL is rejected, prepare is skipped and only a log line records it.
            Log.e("七牛stream(配置地址)", "推流地址错误");
        }
    }

    // 摄像头切换相关
    @ReactProp(name = "direction")
    public void setCameraDirection(CameraPreviewFrameView cameraPreviewFrameView,int direction){
        // Values follow Android's Camera.CameraInfo constants, 0 for back and 1 for front; any
        // other number leaves the camera unchanged.
        switch (direction) {
            // 后置
            case Camera.CameraInfo.CAMERA_FACING_BACK:
                mMediaStreamingManager.switchCamera(CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK);
                break;
            // 前置
            case Camera.CameraInfo.CAMERA_FACING_FRONT:
                mMediaStreamingManager.switchCamera(CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT);
                break;
            default:
                break;
        }
    }

    @Override
    public String getName() {
        // JS refers to this view under the name MSYLiveA.
        return "MSYLiveA";
    }

}
