// Stand-in for Qiniu's streaming SDK, which needs a phone (README).
package com.qiniu.pili.droid.streaming;

import android.hardware.Camera;

import java.util.List;

public interface StreamingSessionListener {
    boolean onRestartStreamingHandled(int code);

    boolean onRecordAudioFailedHandled(int code);

    Camera.Size onPreviewSizeSelected(List<Camera.Size> sizes);

    int onPreviewFpsSelected(List<int[]> ranges);
}
