// Stand-in for Qiniu's streaming SDK, which needs a phone (README).
// It reports the SDK's states in its order; a stream is a TCP connection to the publish URL, carrying nothing.
package com.qiniu.pili.droid.streaming;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

public class MediaStreamingManager {
    private static final String TAG = "MediaStreamingManager";

    private StreamingStateChangedListener stateListener;
    private StreamingProfile profile;
    private boolean cameraOpen;
    private Socket stream;

    /**
     * Ignores all three arguments and draws no preview, unlike the SDK, which renders the camera
     * on the view.
     */
    public MediaStreamingManager(Context context, GLSurfaceView preview, AVCodecType codecType) {
    }

    public void setStreamingStateListener(StreamingStateChangedListener listener) {
        stateListener = listener;
    }

    /**
     * This setter and the next two drop their listener, which the SDK would call.
     */
    public void setStreamingSessionListener(StreamingSessionListener listener) {
    }

    public void setStreamStatusCallback(StreamStatusCallback callback) {
    }

    public void setAudioSourceCallback(AudioSourceCallback callback) {
    }

    public boolean prepare(CameraStreamingSetting setting, StreamingProfile profile) {
        Log.i(TAG, "prepare " + profile.getPublishUrl());
        this.profile = profile;
        report(StreamingState.PREPARING);
        reportReady();
        return true;
    }

    public boolean resume() {
        Log.i(TAG, "resume");
        cameraOpen = true;
        reportReady();
        return true;
    }

    public synchronized void pause() {
        Log.i(TAG, "pause");
        cameraOpen = false;
        stopStreaming();
    }

    public synchronized boolean startStreaming() {
        if (profile == null || !cameraOpen || stream != null) {
            return stream != null;
        }
        report(StreamingState.CONNECTING);
        try {
            URI url = new URI(profile.getPublishUrl());
            // Opens a bare TCP connection carrying no RTMP or media, unlike the SDK, which streams
            // encoded video.
            stream = new Socket();
            stream.connect(new InetSocketAddress(url.getHost(), url.getPort() < 0 ? 1935 : url.getPort()), 5000);
        } catch (Exception e) {
            stream = null;
            report(StreamingState.IOERROR);
            return false;
        }
        report(StreamingState.STREAMING);
        return true;
    }

    public synchronized boolean stopStreaming() {
        if (stream == null) {
            return false;
        }
        try {
            stream.close();
        } catch (Exception ignored) {
        }
        stream = null;
        report(StreamingState.SHUTDOWN);
        return true;
    }

    public boolean switchCamera(CameraStreamingSetting.CAMERA_FACING_ID facingId) {
        Log.i(TAG, "switchCamera " + facingId);
        return true;
    }

    public synchronized void destroy() {
        Log.i(TAG, "destroy");
        stopStreaming();
        cameraOpen = false;
        profile = null;
    }

    private void reportReady() {
        if (profile != null && cameraOpen) {
            report(StreamingState.READY);
        }
    }

    private void report(StreamingState state) {
        if (stateListener != null) {
            stateListener.onStateChanged(state, null);
        }
    }
}
