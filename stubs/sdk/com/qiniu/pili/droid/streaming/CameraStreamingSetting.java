// Stand-in for Qiniu's streaming SDK, which needs a phone (README).
package com.qiniu.pili.droid.streaming;

public class CameraStreamingSetting {
    public enum PREVIEW_SIZE_LEVEL { MEDIUM }

    public enum PREVIEW_SIZE_RATIO { RATIO_16_9 }

    public enum CAMERA_FACING_ID { CAMERA_FACING_BACK, CAMERA_FACING_FRONT }

    /**
     * Each setter ignores its argument and returns this, whereas the SDK keeps the setting.
     */
    public CameraStreamingSetting setFocusMode(String focusMode) {
        return this;
    }

    public CameraStreamingSetting setCameraId(int cameraId) {
        return this;
    }

    public CameraStreamingSetting setContinuousFocusModeEnabled(boolean enabled) {
        return this;
    }

    public CameraStreamingSetting setCameraPrvSizeLevel(PREVIEW_SIZE_LEVEL level) {
        return this;
    }

    public CameraStreamingSetting setCameraPrvSizeRatio(PREVIEW_SIZE_RATIO ratio) {
        return this;
    }
}
