/*
 * Static JNI bindings for an x264 encoder and pixel-format converters. native_x264_init returns a
 * long handle that the setbitrate, getcsd, encode and release calls take as their first argument.
 * The converters write into an output ByteBuffer the caller supplies.
 */
package com.ralrorix.stream.ffmpeg;

import java.nio.ByteBuffer;

/**
 * X264编码
 */
public class X264Encoder {
    //h264编码
    public static native long native_x264_init(int width, int height, long bitrate, int fps, int quality);
    public static native void native_x264_setbitrate(long p, long bitrate);
    public static native MediaPacket native_x264_getcsd(long p);
    public static native long native_x264_encode(long p, MediaPacket packet_in, MediaPacket packet_out);
    public static native void native_x264_release(long p);
    //像素格式转换
    public static native void native_nv12ToI420(ByteBuffer data, int width, int height, ByteBuffer i420);
    public static native void native_nv21Rotonv12(ByteBuffer data, int width, int height, int degree, ByteBuffer nv12);
    public static native void native_rgba2I420(ByteBuffer data, int width, int height, ByteBuffer i420);
    public static native void native_yuyv2I420(ByteBuffer data, int width, int height, ByteBuffer i420);
}
