/*
 * Wraps a native muxer, held as a long handle, that writes media to the path given at
 * construction. Each public call forwards the handle to a JNI method, or returns -1 without
 * touching native code when the handle is -1; that happens if creation returned -1 or after
 * release(). The static generatePacket helper fills a MediaPacket in the form that write() and the
 * track methods take.
 */
package com.ralrorix.stream.ffmpeg;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public class FFmpegMuxer {

    //本地内存地址
    private long mNativePtr = -1;
    //muxer（复用器） 路径
    private String mPath;

    //FFmpeg muxer（复用器）
    public FFmpegMuxer(String path) {
        if (mNativePtr == -1) {
            mNativePtr = createMuxer(path);
        }
        mPath = path;
    }

    //增加音轨
    public int addAudioTrack(int bitrate, int channelCount, int sampleRate, MediaPacket extra) {
        if (mNativePtr == -1) {
            return -1;
        }
        return nativeAddAudioTrack(mNativePtr, bitrate, channelCount, sampleRate, extra);
    }

    //增加视轨
    public int addVideoTrack(int bitrate, int widht, int height, MediaPacket extra) {
        if (mNativePtr == -1) {
            return -1;
        }
        return nativeAddVideoTrack(mNativePtr, bitrate, widht, height, extra);
    }
    //开始
    public int start() {
        if (mNativePtr == -1) {
            return -1;
        }
        return nativeStart(mNativePtr);
    }
    //写
    public int write(MediaPacket packet) {
        if (mNativePtr == -1) {
            return -1;
        }
        return nativeWrite(mNativePtr, packet);
    }
    //释放
    public int release() {
        if (mNativePtr == -1) {
            return 0;
        }
        // Resetting the handle after freeing makes a second release() return 0 without reaching
        // native code, and makes later track, start and write calls return -1.
        nativeRelease(mNativePtr);
        mNativePtr = -1;
        return 0;
    }
    //生成媒体包
    public static MediaPacket generatePacket(int type, boolean key, ByteBuffer buffer, MediaFormat mediaFormat, MediaCodec.BufferInfo dataInfo,
                                             int width, int height, long duration, long pts, long dts, boolean hevc) {

        // Stores the caller's ByteBuffer, BufferInfo and MediaFormat references as they are, so
        // the packet reflects later changes to those objects; sps and pps stay null and groupIndex
        // is 0.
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

    //jni
    private native long createMuxer(String path);
    private native int nativeAddAudioTrack(long p, int bitrate, int channelCount, int sampleRate, MediaPacket extra);
    private native int nativeAddVideoTrack(long p, int bitrate, int widht, int height, MediaPacket extra);
    private native int nativeStart(long p);
    private native int nativeWrite(long p, MediaPacket packet);
    private native int nativeRelease(long p);
}
