/*
 * Names of the direct events that QiniuStreamingViewManager sends to JS, mostly one per streaming
 * state it reports; each constant is both the event name and the JS prop that receives it.
 */
package com.welrorix.constants;

public class QiniuStreamEventConstants {
    public static final String ON_CONNECTING = "onConnecting";
    public static final String ON_PREPARING = "on_preparing";
    public static final String ON_READY = "onReady";
    public static final String ON_STREAMING = "onStreaming";
    public static final String ON_SHUTDOWN = "onShutdown";
    public static final String ON_IO_ERROR = "onIoError";
    public static final String ON_DISCONNECTED = "onDisconnected";
    public static final String ON_TORCH_INFO = "onTorchInfo";

    /**
     * 摄像头打开失败
     */
    public static final String ON_OPEN_CAMERA_FAIL = "onOpenCameraFail";


    /**
     * QiniuStreamingViewManager registers exactly the entries of this array as direct events, so a
     * new name must be added here as well as declared above.
     */
    public static final String[] EVENT_LIST = new String[]{
            ON_CONNECTING,
            ON_PREPARING,
            ON_READY,
            ON_STREAMING,
            ON_SHUTDOWN,
            ON_IO_ERROR,
            ON_DISCONNECTED,
            ON_TORCH_INFO,
            ON_OPEN_CAMERA_FAIL
    };
}
