/*
 * Mutable holder for one media unit that is handed whole to native calls. It carries the payload
 * buffer with its codec BufferInfo, the format, frame size, SPS and PPS bytes, key-frame and HEVC
 * flags, and presentation, decode and duration times.
 */
package com.ralrorix.stream.ffmpeg;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public class MediaPacket {
    //宽
    public int width = 0;
    //高
    public int height = 0;

    public int type = 0;

    //封装数据
    public ByteBuffer data = null;
    public MediaCodec.BufferInfo dataInfo = null;
    //媒体格式
    public MediaFormat mediaFormat = null;

    //视频的SPS/PPS
    public byte[] sps;
    public byte[] pps;

    //是否是关键帧
    public boolean key = false;
    //是否为hevc
    public boolean hevc = false;
    public int groupIndex = 0;
    //显示时间戳
    public long pts = 0;
    //解码时间戳
    public long dts = 0;
    //时长
    public long duration = 0;

}
