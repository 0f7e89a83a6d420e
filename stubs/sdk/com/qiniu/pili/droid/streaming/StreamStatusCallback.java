// Stand-in for Qiniu's streaming SDK, which needs a phone (README).
package com.qiniu.pili.droid.streaming;

public interface StreamStatusCallback {
    void notifyStreamStatusChanged(StreamingProfile.StreamStatus status);
}
