// Stand-in for React Native's JavaScript side, whose runtime needs a phone (README, stubs/host): a Mockito
// CatalystInstance hands out this RCTEventEmitter, which prints and keeps each event JS would get. Arguments.createMap()
// answers a JavaOnlyMap on the thread that made the bridge, since the native map needs React Native's .so files.
package com.welrorix.stubs;

import android.app.Application;
import android.view.View;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.ViewManagerPropertyUpdater;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import org.mockito.MockedStatic;
import org.mockito.Mockito;

import java.io.Closeable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class JsBridge implements RCTEventEmitter, Closeable {
    public final List<String> events = new CopyOnWriteArrayList<>();
    public final ReactApplicationContext context;
    /** What the application's ReactNativeHost hands React Native. */
    public final List<ReactPackage> packages;
    private final MockedStatic<Arguments> arguments = Mockito.mockStatic(Arguments.class);
    private final List<NativeModule> registered = new ArrayList<>();
    private int nextTag = 3;

    @SuppressWarnings("unchecked")
    public JsBridge(Application application) throws Exception {
        arguments.when(Arguments::createMap).thenAnswer(invocation -> new JavaOnlyMap());
        CatalystInstance catalyst = Mockito.mock(CatalystInstance.class, Mockito.RETURNS_DEEP_STUBS);
        Mockito.doReturn(this).when(catalyst).getJSModule(RCTEventEmitter.class);
        context = new ReactApplicationContext(application);
        context.initializeWithInstance(catalyst);
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        packages = (List<ReactPackage>) getPackages.invoke(((ReactApplication) application).getReactNativeHost());
        for (ReactPackage reactPackage : packages) {
            // MainReactPackage aside: RN's core views need appcompat, which no registry here serves.
            if (!(reactPackage instanceof MainReactPackage)) {
                registered.addAll(reactPackage.createNativeModules(context));
                registered.addAll(reactPackage.createViewManagers(context));
            }
        }
    }

    /** The native module or view manager that JS reaches by this name; the first registered wins. */
    @SuppressWarnings("unchecked")
    public <T extends NativeModule> T find(String name) {
        for (NativeModule module : registered) {
            if (module.getName().equals(name)) {
                return (T) module;
            }
        }
        return null;
    }

    /** As RN's UIManager: through the manager, with a new react tag as its id. */
    @SuppressWarnings("unchecked")
    public <V extends View> V createView(ViewManager manager) {
        V view = (V) manager.createView(new ThemedReactContext(context, context), null);
        view.setId(nextTag);
        nextTag += 2;
        return view;
    }

    public void setProps(ViewManager manager, View view, Object... keysAndValues) {
        ViewManagerPropertyUpdater.updateProps(manager, view, new ReactStylesDiffMap(JavaOnlyMap.of(keysAndValues)));
    }

    /** Waits up to ten seconds for JS to have got the event that many times. */
    public void awaitEvent(String eventName, long times) throws InterruptedException {
        for (int i = 0; i < 100 && events.stream().filter(e -> e.startsWith(eventName + " ")).count() < times; i++) {
            Thread.sleep(100);
        }
    }

    @Override
    public void receiveEvent(int targetTag, String eventName, WritableMap event) {
        String line = eventName + " " + (event == null ? "" : event + " ") + "-> view " + targetTag;
        System.out.println("JS receives " + line);
        events.add(line);
    }

    @Override
    public void receiveTouches(String eventName, WritableArray touches, WritableArray changedIndices) {
    }

    @Override
    public void close() {
        arguments.close();
    }
}
