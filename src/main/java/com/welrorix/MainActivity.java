package com.welrorix;

import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {

    /**
     * The name of the component that the JS app registers with AppRegistry.
     */
    @Override
    protected String getMainComponentName() {
        return "welrorix";
    }
}
