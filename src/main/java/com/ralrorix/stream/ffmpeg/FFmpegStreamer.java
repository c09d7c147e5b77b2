/*
 * LivePublish implementation backed by a native streamer held through a long handle. init()
 * creates the handle lazily and configures it, connect() and send() forward to native code, and
 * release() frees it. connect() and send() return -1 whenever no handle exists. generatePacket
 * builds a MediaPacket exactly as FFmpegMuxer.generatePacket does.
 */
package com.ralrorix.stream.ffmpeg;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public class FFmpegStreamer implements LivePublish {

    private long mNativePtr = -1;
    //加载流
    @Override
    public int init(String url, int width, int height, float fps, int audioBiterate, int videoBiterate, int audioSampleRate, int audioChannelCount) {

        // Creation runs only when no handle exists, so calling init again reconfigures the same
        // native streamer, while init after release creates a new one.
        if (mNativePtr == -1) {
            mNativePtr = createStreamer();
        }

        // If native creation itself yields -1, init returns -1 without attempting configuration.
        if (mNativePtr == -1)
            return -1;

        return initStreamer(mNativePtr, url, width, height, fps, audioBiterate, videoBiterate, audioSampleRate, audioChannelCount);
    }
    //连接
    @Override
    public int connect() {

        if (mNativePtr == -1)
            return -1;

        return connectStreamer(mNativePtr);
    }
    //发送
    @Override
    public int send(MediaPacket packet) {

        if (mNativePtr == -1)
            return -1;

        return sendPacket(mNativePtr, packet);
    }
    //释放
    @Override
    public int release() {

        if (mNativePtr == -1)
            return 0;

        releaseStreamer(mNativePtr);
        // Clearing the handle turns later connect and send calls into -1 returns and a repeated
        // release into a no-op returning 0.
        mNativePtr = -1;
        return 0;
    }
    //生成媒体包
    public static MediaPacket generatePacket(int type, boolean key, ByteBuffer buffer, MediaFormat mediaFormat, MediaCodec.BufferInfo dataInfo,
                                             int width, int height, long duration, long pts, long dts, boolean hevc) {


        // groupIndex is forced to 0 and sps and pps are left null; buffer references are stored,
        // not copied.
        MediaPacket packet = new MediaPacket();

        packet.type = type;
        packet.data = buffer;
        packet.dataInfo = dataInfo;
        packet.key = key;
        packet.duration = duration;
        packet.dts = dts;
        packet.pts = pts;
        packet.groupIndex = 0;
        packet.hevc = hevc;
        packet.mediaFormat = mediaFormat;
        packet.width = width;
        packet.height = height;

        return packet;
    }

    private native long createStreamer();
    private native int initStreamer(long p, String url, int width, int height, float fps, int audioBiterate, int videoBiterate, int audioSampleRate, int audioChannelCount);
    private native int connectStreamer(long p);
    private native int sendPacket(long p, MediaPacket packet);
    private native int releaseStreamer(long p);
}
