/*
 * Registers native views with React Native: the package supplies no native modules and one view
 * manager, RCTButton.
 */
package com.welrorix.packages;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.welrorix.viewmanagers.RCTButton;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RTCViewPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // QiniuStreamingViewManager and ReactLivingSteamManager are not in this list, so this
        // package exposes only RCTButton.
        return Arrays.<ViewManager>asList(
                new RCTButton()
        );
    }

}
