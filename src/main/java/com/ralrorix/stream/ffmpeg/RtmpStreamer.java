/*
 * Second LivePublish implementation with the same handle lifecycle as FFmpegStreamer: lazy
 * creation in init, -1 from connect and send when no handle exists, and a release that resets the
 * handle to -1. Its native methods are declared on this class, so JNI binds them to native
 * functions separate from FFmpegStreamer's.
 */
package com.ralrorix.stream.ffmpeg;

public class RtmpStreamer implements LivePublish {

    private long mNativePtr = -1;

    @Override
    public int init(String url, int width, int height, float fps, int audioBiterate, int videoBiterate, int audioSampleRate, int audioChannelCount) {
        // A repeated init reuses the existing native streamer and only reconfigures it.
        if (mNativePtr == -1) {
            mNativePtr = createStreamer();
        }

        if (mNativePtr == -1)
            return -1;

        return initStreamer(mNativePtr, url, width, height, fps, audioBiterate, videoBiterate, audioSampleRate, audioChannelCount);
    }

    @Override
    public int connect() {

        if (mNativePtr == -1)
            return -1;

        return connectStreamer(mNativePtr);
    }

    @Override
    public int send(MediaPacket packet) {

        if (mNativePtr == -1)
            return -1;

        return sendPacket(mNativePtr, packet);
    }

    @Override
    public int release() {

        if (mNativePtr == -1)
            return 0;

        releaseStreamer(mNativePtr);
        mNativePtr = -1;
        return 0;
    }

    private native long createStreamer();
    private native int initStreamer(long p, String url, int width, int height, float fps, int audioBiterate, int videoBiterate, int audioSampleRate, int audioChannelCount);
    private native int connectStreamer(long p);
    private native int sendPacket(long p, MediaPacket packet);
    private native int releaseStreamer(long p);
}
