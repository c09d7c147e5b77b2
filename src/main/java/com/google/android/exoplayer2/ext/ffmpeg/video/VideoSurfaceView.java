/*
 * A GL view that draws FFmpeg frames on demand. setOutputBuffer hands each frame to an
 * FFmpegFrameRender and requests one redraw, because the render mode only draws when the view is
 * dirty. The view uses an OpenGL ES 2 context that is kept across pause.
 */
package com.google.android.exoplayer2.ext.ffmpeg.video;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class VideoSurfaceView extends GLSurfaceView implements IFFmpegFrameRenderer {

  private final FFmpegFrameRender renderer;

  public VideoSurfaceView(Context context) {
    this(context, null);
  }

  public VideoSurfaceView(Context context, AttributeSet attrs) {
    super(context, attrs);
    renderer = new FFmpegFrameRender();
    setPreserveEGLContextOnPause(true);
    setEGLContextClientVersion(2);
    setRenderer(renderer);
    setRenderMode(RENDERMODE_WHEN_DIRTY);
  }

  @Override
  public void setOutputBuffer(FFmpegFrameBuffer outputBuffer) {
    renderer.setFrame(outputBuffer);
    requestRender();
  }
}
