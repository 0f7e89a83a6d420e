// Stand-in for Qiniu's streaming SDK, which needs a phone (README).
package com.qiniu.pili.droid.streaming;

public enum AVCodecType {
    SW_VIDEO_WITH_HW_AUDIO_CODEC
}
