/*
 * For each React context it is given, builds one new PushMessageInfoModule bound to that context
 * and one QiniuStreamingViewManager. React Native calls both methods when it collects the app's
 * native modules and views.
 */
package com.welrorix.packages;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.welrorix.modules.PushMessageInfoModule;
import com.welrorix.viewmanagers.QiniuStreamingViewManager;

import java.util.Arrays;
import java.util.List;

/**
 * Registers the PushMessageInfo module and the MSYLiveA view (QiniuStreamingViewManager).
 */
public class QiniuStreamingPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(
                new PushMessageInfoModule(reactContext)
        );
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The view manager gets no context here; JS names it MSYLiveA.
        return Arrays.<ViewManager>asList(
                new QiniuStreamingViewManager()
        );
    }

}
