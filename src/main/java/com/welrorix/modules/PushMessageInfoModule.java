/*
 * A React Native module, exposed to JS as PushMessageInfo, whose pushingInfo method fetches a
 * publish URL from an app server with a POST request and opens StreamingByCameraActivity with that
 * URL as the stream_publish_url extra. requestPublishURL returns null on a non-200 status, a
 * missing or zero Content-Length, an empty read or any exception, and pushingInfo passes that null
 * on unchanged.
 */
package com.welrorix.modules;

import android.content.Intent;
import android.widget.Toast;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.welrorix.StreamingByCameraActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PushMessageInfoModule extends ReactContextBaseJavaModule {

    private static ReactApplicationContext reactContext;

    private static final String PUBLISH_URL = "Your app server";

    public PushMessageInfoModule(ReactApplicationContext context) {
       super(context);
        reactContext = context;
    }

    // 请求动态推流地址信息
    private String requestPublishURL() {
        try {
            // The publish_url system property, when set, overrides the built-in server address.
            URL url = new URL(System.getProperty("publish_url", PUBLISH_URL));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != 200) {
                return null;
            }
            // The body goes into a buffer sized from Content-Length with a single read call, so a
            // response without that header gives null, and only the bytes that one call returns
            // are kept.
            int length = conn.getContentLength();
            if (length <= 0) {
                return null;
            }
            InputStream is = conn.getInputStream();
            byte[] buffer = new byte[length];
            int read = is.read(buffer);
            is.close();
            if (read <= 0) {
                return null;
            }
            return new String(buffer, 0, read);
        } catch (Exception e) {
            // Failures show a toast and fall through to the same null result as a bad response.
            Toast.makeText(reactContext, "Network error!", Toast.LENGTH_LONG).show();
            return null;
        }
    }

    @Override
    public String getName() {
        return "PushMessageInfo";
    }

    @ReactMethod
    public void pushingInfo() {
        String publishUrl = requestPublishURL();
        Intent intent = new Intent(reactContext, StreamingByCameraActivity.class);
        intent.putExtra("stream_publish_url", publishUrl);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        reactContext.startActivity(intent);
    }

}
