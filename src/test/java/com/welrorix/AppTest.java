package com.welrorix;

import android.content.Intent;
import android.widget.Button;

import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.qiniu.android.dns.DnsManager;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.http.DnspodFree;
import com.qiniu.android.dns.local.AndroidDnsServer;
import com.qiniu.android.dns.local.Resolver;
import com.qiniu.pili.droid.streaming.StreamingState;
import com.sun.net.httpserver.HttpServer;
import com.welrorix.modules.PushMessageInfoModule;
import com.welrorix.packages.QiniuStreamingPackage;
import com.welrorix.packages.RTCViewPackage;
import com.welrorix.stubs.JsBridge;
import com.welrorix.stubs.StreamingCloud;
import com.welrorix.viewmanagers.QiniuStreamingViewManager;
import com.welrorix.viewmanagers.RCTButton;
import com.welrorix.viewmanagers.ReactLivingSteamManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.manifest.AndroidManifest;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private StreamingCloud cloud;
    private JsBridge js;
    private QiniuStreamingViewManager live;
    private CameraPreviewFrameView view;
    /**
     * This is the suffix JsBridge adds to this view's event lines; as the first view created, it
     * has tag 3.
     */
    private String id;

    @Before
    public void start() throws Exception {
        cloud = new StreamingCloud();
        System.setProperty("publish_url", cloud.appServerUrl());
        js = new JsBridge(RuntimeEnvironment.getApplication());
        live = js.find("MSYLiveA");
        view = js.createView(live);
        id = " -> view " + view.getId();
    }

    @After
    public void stop() throws Exception {
        // Ends the bridge's static mock of Arguments, so the next test can mock it again on this
        // thread.
        js.close();
        cloud.close();
    }

    /**
     * No entries give "", and one "resume" entry gives "resume\n".
     */
    private static String log(String tag) {
        StringBuilder log = new StringBuilder();
        ShadowLog.getLogsForTag(tag).forEach(item -> log.append(item.msg).append('\n'));
        return log.toString();
    }

    /**
     * Returns the intent pushingInfo started, taken off Robolectric's queue, or null if it started
     * none.
     */
    private Intent pushingInfo() {
        js.<PushMessageInfoModule>find("PushMessageInfo").pushingInfo();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void applicationHandsReactNativeItsPackages() {
        Class<?>[] packages = js.packages.stream().map(ReactPackage::getClass).toArray(Class[]::new);
        assertEquals(Arrays.asList(MainReactPackage.class, RTCViewPackage.class, QiniuStreamingPackage.class), Arrays.asList(packages));
        assertTrue(js.find("PushMessageInfo") instanceof PushMessageInfoModule);
        assertTrue(js.find("RCTButton") instanceof RCTButton);
        // MainActivity's first intent filter must carry the launcher category and no other.
        AndroidManifest manifest = new AndroidManifest(Paths.get("src/main/AndroidManifest.xml"), null, null);
        assertEquals(Arrays.asList(Intent.CATEGORY_LAUNCHER),
                manifest.getActivityData(MainActivity.class.getName()).getIntentFilters().get(0).getCategories());
    }

    @Test
    public void pushingInfoStreamsToTheAppServersUrl() throws Exception {
        Intent intent = pushingInfo();
        assertEquals(StreamingByCameraActivity.class.getName(), intent.getComponent().getClassName());
        // Android requires this flag to start an activity from outside an activity.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // A fresh cloud numbers its first publish URL stream1.
        assertTrue(intent.getStringExtra("stream_publish_url").matches("rtmp://127\\.0\\.0\\.1:\\d+/live/stream1"));

        // setup runs create, start and resume: prepare, resume, READY, then the single ingest
        // connection made from the new thread.
        ActivityController<StreamingByCameraActivity> activity = Robolectric.buildActivity(StreamingByCameraActivity.class, intent).setup();
        assertEquals(1, cloud.connections(1));
        activity.pause().destroy();
        assertTrue(log("MediaStreamingManager").endsWith("pause\ndestroy\n"));
    }

    @Test
    public void pushingInfoWithoutAUrlOpensAnActivityThatPreparesNothing() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The status is held in an array so the handler lambda sees later changes; every request
        // first gets 500.
        int[] status = {500};
        // A length of -1 sends no body, so a 200 answer carries no URL.
        server.createContext("/", exchange -> exchange.sendResponseHeaders(status[0], -1));
        server.start();
        System.setProperty("publish_url", "http://127.0.0.1:" + server.getAddress().getPort());
        assertNull(pushingInfo().getStringExtra("stream_publish_url"));
        status[0] = 200;
        Intent intent = pushingInfo();
        assertNull(intent.getStringExtra("stream_publish_url"));
        assertNull(ShadowToast.getTextOfLatestToast());
        // Once stopped, the request cannot connect; only this case, not the 500 or the empty 200
        // answer, shows the "Network error!" toast.
        server.stop(0);
        assertNull(pushingInfo().getStringExtra("stream_publish_url"));
        assertEquals("Network error!", ShadowToast.getTextOfLatestToast());

        // Uses the intent from the empty 200 answer: with no URL nothing is prepared, so resume is
        // the only log.
        Robolectric.buildActivity(StreamingByCameraActivity.class, intent).setup();
        assertEquals("resume\n", log("MediaStreamingManager"));
    }

    @Test
    public void liveViewStreamsOnReadyAndFollowsItsProps() throws Exception {
        js.setProps(live, view, "publishUrl", null);
        assertNotNull("a phone's Log throws on null", ShadowLog.getLogsForTag("urlurlurl").get(0).msg);
        js.setProps(live, view, "publishUrl", "");
        // The space makes java.net.URI reject this URL, giving the one error log; the empty URL
        // logs nothing.
        js.setProps(live, view, "publishUrl", "rtmp://127.0.0.1/live/bad name");
        assertEquals("", log("MediaStreamingManager"));
        assertEquals("推流地址错误\n", log("七牛stream(配置地址)"));
        int refused;
        // Binding port 0 and then closing leaves a free port with no listener, so connecting to it
        // is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            refused = closed.getLocalPort();
        }
        js.setProps(live, view, "publishUrl", "rtmp://127.0.0.1:" + refused + "/live/refused");
        // The host has not resumed yet, so setting the URL alone starts nothing.
        assertEquals("", log("startStreaming"));
        js.context.onHostResume(null);
        // READY after resume leads to a refused connect, which JS gets as onIoError.
        js.awaitEvent("onIoError", 1);
        assertTrue(js.events.contains("onIoError" + id));

        js.setProps(live, view, "publishStatus", false);
        js.events.clear();
        String url = cloud.newPublishUrl();
        js.setProps(live, view, "publishUrl", url);
        // While publishStatus is false, a new URL starts no stream.
        assertFalse(log("startStreaming").contains(url));
        js.setProps(live, view, "publishStatus", true);
        js.awaitEvent("onStreaming", 1);
        assertEquals(Arrays.asList("on_preparing" + id, "onReady {loading=true, url=22222, target=2222222.0}" + id,
                "onConnecting" + id, "onStreaming" + id), js.events);
        js.setProps(live, view, "publishStatus", false);
        assertEquals("onShutdown" + id, js.events.get(4));
        js.setProps(live, view, "publishStatus", null);
        js.awaitEvent("onStreaming", 2);
        // The count is two, the stream stopped above plus this one, since accepted sockets stay
        // counted after they close.
        assertEquals(2, cloud.connections(2));

        js.setProps(live, view, "direction", 0);
        js.setProps(live, view, "direction", 1);
        js.setProps(live, view, "direction", 2);
        assertTrue(log("MediaStreamingManager").endsWith("switchCamera CAMERA_FACING_BACK\nswitchCamera CAMERA_FACING_FRONT\n"));
    }

    @Test
    public void hostLifecycleReachesTheStreamingManager() {
        js.context.onHostResume(null);
        js.context.onHostPause();
        js.context.onHostDestroy();
        js.context.onHostResume(null);
        live.onDropViewInstance(view);
        // Five calls give four entries: the resume after onHostDestroy reaches no manager call,
        // and dropping the view destroys once more.
        assertEquals("resume\npause\ndestroy\ndestroy\n", log("MediaStreamingManager"));
    }

    @Test
    public void eachStateReachesJsUnderItsExportedName() {
        Map<String, Object> exported = live.getExportedCustomDirectEventTypeConstants();
        assertEquals(9, exported.size());
        for (StreamingState state : StreamingState.values()) {
            live.onStateChanged(state, null);
            // States go out in ordinal order with no earlier events, so each event sits at its
            // state's ordinal.
            String event = js.events.get(state.ordinal());
            // receiveEvent puts the event name first, followed by a space.
            String name = event.substring(0, event.indexOf(' '));
            assertEquals(name, ((Map<?, ?>) exported.get(name)).get("registrationName"));
            // Only READY and TORCH_INFO events carry a map, which prints in braces.
            assertEquals(state == StreamingState.READY || state == StreamingState.TORCH_INFO, event.contains("{"));
        }
    }

    @Test
    public void otherViewsAndTheDnsManager() throws Exception {
        RCTButton buttons = js.find("RCTButton");
        Button button = js.createView(buttons);
        js.setProps(buttons, button, "msg", "Go live");
        assertEquals("Go live", button.getText().toString());
        assertTrue(js.createView(new ReactLivingSteamManager(js.context)) instanceof CameraPreviewFrameView);

        // Reflection reaches the private static getDnsManager, which is invoked with a null
        // receiver, and DnsManager's private resolver array.
        Method getDnsManager = QiniuStreamingViewManager.class.getDeclaredMethod("getDnsManager");
        Field resolvers = DnsManager.class.getDeclaredField("resolvers");
        getDnsManager.setAccessible(true);
        resolvers.setAccessible(true);
        IResolver[] order = (IResolver[]) resolvers.get(getDnsManager.invoke(null));
        // The array holds DnspodFree first, then a resolver nested in AndroidDnsServer, then the
        // local Resolver.
        assertTrue(order[0] instanceof DnspodFree);
        assertEquals(AndroidDnsServer.class, order[1].getClass().getEnclosingClass());
        assertTrue(order[2] instanceof Resolver);
    }
}
