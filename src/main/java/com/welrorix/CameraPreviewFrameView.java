package com.welrorix;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * 直播预览视图: the surface that MediaStreamingManager draws the camera preview on.
 */
public class CameraPreviewFrameView extends GLSurfaceView {

    public CameraPreviewFrameView(Context context) {
        super(context);
    }
}
