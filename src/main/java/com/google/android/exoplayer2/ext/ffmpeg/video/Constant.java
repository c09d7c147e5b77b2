/*
 * Holds a decoder buffer flag value for the FFmpeg video path.
 */
package com.google.android.exoplayer2.ext.ffmpeg.video;

public class Constant {
    public static final int BUFFER_FLAG_DECODE_AGAIN = 0x00800000;
}
