/*
 * Shows a camera preview and streams it to the URL in its "stream_publish_url" extra. onCreate
 * builds the streaming manager on the preview, registers the activity for state changes and
 * prepares the manager when a URL is present. The activity's resume, pause and destroy are passed
 * on to the manager. Streaming starts when the manager reports READY.
 */
package com.welrorix;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.MediaStreamingManager;
import com.qiniu.pili.droid.streaming.StreamingEnv;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.StreamingState;
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener;

import java.net.URISyntaxException;

/**
 * Streams the camera to the "stream_publish_url" extra that PushMessageInfoModule starts it with.
 */
public class StreamingByCameraActivity extends Activity implements StreamingStateChangedListener {

    private MediaStreamingManager mMediaStreamingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CameraPreviewFrameView cameraPreviewFrameView = new CameraPreviewFrameView(this);
        setContentView(cameraPreviewFrameView);

        StreamingEnv.init(getApplicationContext());
        mMediaStreamingManager = new MediaStreamingManager(this, cameraPreviewFrameView, AVCodecType.SW_VIDEO_WITH_HW_AUDIO_CODEC);
        mMediaStreamingManager.setStreamingStateListener(this);

        String url = getIntent().getStringExtra("stream_publish_url");
        // A missing or empty extra skips prepare, so nothing is set up to stream; AppTest sees
        // only "resume" logged for such an intent.
        if (!TextUtils.isEmpty(url)) {
            try {
                StreamingProfile profile = new StreamingProfile();
                profile.setPublishUrl(url);
                mMediaStreamingManager.prepare(new CameraStreamingSetting(), profile);
            } catch (URISyntaxException e) {
                // A malformed URL, such as one containing a space, is only logged, and the manager
                // stays unprepared.
                Log.e("七牛stream(配置地址)", "推流地址错误");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMediaStreamingManager.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMediaStreamingManager.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMediaStreamingManager.destroy();
    }

    @Override
    public void onStateChanged(StreamingState streamingState, Object extra) {
        // Each READY starts startStreaming on a new thread, so the callback's thread is not held
        // while the connection is made.
        if (streamingState == StreamingState.READY) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mMediaStreamingManager.startStreaming();
                }
            }).start();
        }
    }
}
