/*
 * Loads the ffmpegStreamer-lib native library through System.loadLibrary.
 */
package com.ralrorix.stream.ffmpeg;

/**
 * ffmpeg 实现直播
 */
public class FfmpegLibrary {

    //加载库
    public static void initLibrary() {
        System.loadLibrary("ffmpegStreamer-lib");
    }
}
