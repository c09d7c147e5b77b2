package com.ralrorix.stream.ffmpeg;

import java.nio.ByteBuffer;

/**
 * Wraps a native resampler handle (ffmpegStreamer-lib). 0 means there is none: convert then returns
 * null and isInitialized false.
 */
public class AudioResampler {

    //输出默认 16bit 44100Hz
    private static final int OUT_FORMAT_S16 = 1;
    private static final int OUT_LAYOUT_MONO = 4;
    private static final int OUT_LAYOUT_STEREO = 3;
    private static final int OUT_RATE = 44100;

    private long mNativePtr = 0;
    private boolean mInitialized = false;
    private int mInChannels = 0;
    private int mInBytesPerSample = 0;
    private int mInSampleNum = 0;

    public void nativeCreate() {
        release();
        mNativePtr = createResampler();
    }

    public void config(int in_channels, int in_samples, int in_format, int in_layout, int in_rate,
                       int out_channels, int out_format, int out_layout, int out_rate) {
        if (mNativePtr == 0) {
            return;
        }
        mInChannels = in_channels;
        mInBytesPerSample = in_format == 0 ? 1 : in_format == 2 ? 4 : 2;
        mInSampleNum = in_samples;
        mInitialized = nativeConfig(mNativePtr, in_channels, in_format, in_rate, out_channels, out_format, out_rate) == 0;
    }

    public void config(int out_channels, int in_channels, int in_samples, int in_format, int in_layout, int in_rate) {
        config(in_channels, in_samples, in_format, in_layout, in_rate,
                out_channels, OUT_FORMAT_S16, out_channels == 1 ? OUT_LAYOUT_MONO : OUT_LAYOUT_STEREO, OUT_RATE);
    }

    public void defaultConfig(int in_channels, int in_samples, int in_format, int in_layout, int in_rate) {
        config(2, in_channels, in_samples, in_format, in_layout, in_rate);
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    public void resetConfig() {
        mInitialized = false;
    }

    //转换 limit 之前的数据，返回输出的 PCM
    public byte[] convert(ByteBuffer src, int limit) {
        if (mNativePtr == 0 || !mInitialized || src == null) {
            return null;
        }
        ByteBuffer in = src.duplicate();
        in.position(0);
        in.limit(limit);
        byte[] data = new byte[limit];
        in.get(data);
        int frames = limit / (mInChannels * mInBytesPerSample);
        if (mInSampleNum > 0 && mInSampleNum < frames) {
            frames = mInSampleNum;
        }
        return nativeConvert(mNativePtr, data, frames);
    }

    public int setInSampleNum(int num) {
        mInSampleNum = num;
        return 0;
    }

    public void release() {
        if (mNativePtr != 0) {
            nativeRelease(mNativePtr);
            mNativePtr = 0;
        }
        mInitialized = false;
    }

    private native long createResampler();

    private native int nativeConfig(long ptr, int inChannels, int inFormat, int inRate, int outChannels, int outFormat, int outRate);

    private native byte[] nativeConvert(long ptr, byte[] data, int frames);

    private native void nativeRelease(long ptr);
}
