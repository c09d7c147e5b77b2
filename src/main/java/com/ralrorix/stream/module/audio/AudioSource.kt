/*
 * Integer strategy codes for audio input: HDMI, HDMI2, USB, automatic, local library and live
 * video use 0 to 5, and line in uses -1.
 */
package com.ralrorix.stream.module.audio

object AudioSource {

    const val STRATEGY_HDMI = 0;
    const val STRATEGY_HDMI2 = 1;

    const val STRATEGY_USB = 2;

    //自动
    const val STRATEGY_AUTOMATIC = 3;

    //本地音乐播放
    const val STRATEGY_LOCAL_LIBRARY = 4;

    //本地视频播放
    const val STRATEGY_LIVE_VIDEO = 5;

    //line in
    const val STRATEGY_LINE = -1;
}
