package com.welrorix;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.facebook.react.uimanager.ViewManager;
import com.welrorix.modules.PushMessageInfoModule;
import com.welrorix.stubs.JsBridge;
import com.welrorix.stubs.StreamingCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): does React Native's part for MainApplication, which Android creates from the manifest,
 * and prints what JS and the streaming cloud get.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        StreamingCloud cloud = new StreamingCloud();
        // The app's code gets the app server's address from this property, as AppTest shows by
        // changing it between pushingInfo calls.
        System.setProperty("publish_url", cloud.appServerUrl());
        JsBridge js = new JsBridge(RuntimeEnvironment.getApplication());

        ViewManager buttons = js.find("RCTButton");
        // JsBridge hands out react tags 3, 5, 7 and so on, so the button gets id 3 and the preview
        // gets 5.
        Button button = js.createView(buttons);
        js.setProps(buttons, button, "msg", "Go live");
        System.out.println("RCTButton text: " + button.getText());

        ViewManager live = js.find("MSYLiveA");
        View preview = js.createView(live);
        js.setProps(live, preview, "publishUrl", cloud.newPublishUrl());
        // With the URL already set, resuming the host lets the preview stream; awaitEvent gives up
        // silently after ten seconds, so the printout may show no connection.
        js.context.onHostResume(null);
        js.awaitEvent("onStreaming", 1);
        System.out.println("ingest connections: " + cloud.connections(1));
        js.setProps(live, preview, "publishStatus", false);
        js.setProps(live, preview, "direction", 0);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MediaStreamingManager")) {
            System.out.println("streaming manager: " + item.msg);
        }

        PushMessageInfoModule pushMessageInfo = js.find("PushMessageInfo");
        pushMessageInfo.pushingInfo();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("pushingInfo() starts " + intent.getComponent().getShortClassName()
                + " with " + intent.getStringExtra("stream_publish_url"));
        ActivityController<StreamingByCameraActivity> activity = Robolectric.buildActivity(StreamingByCameraActivity.class, intent).setup();
        // The count keeps connections that have since closed, so 2 means the preview's stream plus
        // the activity's.
        System.out.println("ingest connections: " + cloud.connections(2));
        activity.pause().stop().destroy();
        js.context.onHostPause();
        js.context.onHostDestroy();

        cloud.close();
        pushMessageInfo.pushingInfo();
        System.out.println("app server stopped, pushingInfo() toasts: " + ShadowToast.getTextOfLatestToast());
        // Ends the static mock of Arguments, so another bridge can mock it again on this thread.
        js.close();
    }
}
