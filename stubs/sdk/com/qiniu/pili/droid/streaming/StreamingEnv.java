// Stand-in for Qiniu's streaming SDK, which needs a phone (README).
package com.qiniu.pili.droid.streaming;

import android.content.Context;

public class StreamingEnv {
    public static void init(Context context) {
    }
}
