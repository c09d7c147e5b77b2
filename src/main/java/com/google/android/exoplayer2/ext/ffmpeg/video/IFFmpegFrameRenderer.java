/*
 * Target that accepts a decoded FFmpeg frame buffer for display.
 */
package com.google.android.exoplayer2.ext.ffmpeg.video;

public interface IFFmpegFrameRenderer {

  /**
   * 填充渲染数据到显示的画布上面
   *
   * @param outputBuffer 待渲染数据
   */
  void setOutputBuffer(FFmpegFrameBuffer outputBuffer);

}
