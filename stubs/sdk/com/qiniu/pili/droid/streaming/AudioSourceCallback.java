// Stand-in for Qiniu's streaming SDK, which needs a phone (README).
package com.qiniu.pili.droid.streaming;

import java.nio.ByteBuffer;

public interface AudioSourceCallback {
    void onAudioSourceAvailable(ByteBuffer buffer, int size, long timestamp, boolean eof);
}
