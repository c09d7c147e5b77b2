/*
 * Publisher contract of init, connect, send and release, each returning an int status.
 */
package com.ralrorix.stream.ffmpeg;

public interface LivePublish {
    //直播推流接口
    int init(String url, int width, int height, float fps, int audioBiterate, int videoBiterate, int audioSampleRate, int audioChannelCount);
    int connect();
    int send(MediaPacket packet);
    int release();
}
