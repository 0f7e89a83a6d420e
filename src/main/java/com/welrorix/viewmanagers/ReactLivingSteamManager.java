/*
 * A React Native view manager that creates a bare CameraPreviewFrameView, attaching no streaming
 * setup, props or events.
 */
package com.welrorix.viewmanagers;

import android.view.View;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.welrorix.CameraPreviewFrameView;

public class ReactLivingSteamManager extends SimpleViewManager<View> {

    /**
     * Stored from the constructor but not read in this class.
     */
    ReactApplicationContext mCallerContext;

    public ReactLivingSteamManager(ReactApplicationContext reactContext) {
        mCallerContext = reactContext;
    }

    @Override
    protected View createViewInstance(ThemedReactContext reactContext) {
        return new CameraPreviewFrameView(reactContext);
    }

    @Override
    public String getName() {
        // Reports the same JS name, MSYLiveA, as QiniuStreamingViewManager.
        return "MSYLiveA";
    }


}
