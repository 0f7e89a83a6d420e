/*
 * A React Native view manager named RCTButton that creates a plain Android Button and sets its
 * label from the msg prop.
 */
package com.welrorix.viewmanagers;

import android.widget.Button;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class RCTButton extends SimpleViewManager<Button> {
    @Override
    public String getName() {
        return "RCTButton";
    }

    private static final String EVENT_NAME_ONCLICK = "onClick";

    /**
     * Overwritten on each createViewInstance, so it holds the context of the latest button
     * created.
     */
    private ThemedReactContext mContext;

    @Override
    protected Button createViewInstance(ThemedReactContext context) {
        this.mContext = context;
        return new Button(context);
    }

    @ReactProp(name = "msg")
    public void setText(Button view, String text) {
        view.setText(text);
    }
}
