/*
 * A dedicated handler thread copies decoded frames to a Surface and holds at most one pending and
 * one last-drawn buffer. Producers call requestRenderBuffer from any thread. It swaps the frame
 * into an atomic slot, releases any frame it replaced, and posts a render message. The looper
 * thread takes the pending frame, releases the previously drawn one, and draws the new one unless
 * it is older than the last frame drawn. The thread must be started and its looper prepared before
 * any frame is accepted. release posts a message that frees both buffers and quits.
 */
package com.google.android.exoplayer2.ext.ffmpeg.video;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import java.util.concurrent.atomic.AtomicReference;

public class YuvBufferRender extends HandlerThread {

  private static final int MSG_RENDER = 0;
  private static final int MSG_RELEASE = 1;
  private Handler handler;
  private int width;
  private int height;
  private Surface mSurface;
  private FFmpegFrameBuffer renderedOutputBuffer;
  /**
   * Hand-off slot between producer threads and the looper; because getAndSet is atomic, a replaced
   * frame is released by whichever side took it out.
   */
  private final AtomicReference<FFmpegFrameBuffer> pendingOutputBufferReference;
  private int previousWidth;
  private int previousStride;
  /**
   * Timestamp of the last drawn frame; it starts at 0, so a frame with a negative timeUs is never
   * drawn.
   */
  private long currentTimeUs = 0;

  public YuvBufferRender(String name, Surface surface) {
    super(name);
    mSurface = surface;
    previousWidth = -1;
    previousStride = -1;
    pendingOutputBufferReference  = new AtomicReference<>();
  }

  public void setRegin(int width, int height) {
    this.width = width;
    this.height = height;
  }

  
  @Override
  protected void onLooperPrepared() {
    super.onLooperPrepared();
    // The handler exists only from this point, so requestRenderBuffer drops frames until the
    // looper is prepared.
    handler = new Handler(Looper.myLooper(), callback);
  }
  
  public void requestRenderBuffer(FFmpegFrameBuffer bf) {
    // Frames with no data, or arriving before the looper is ready, are released and dropped.
    if (bf.data == null || handler == null) {
      bf.release();
      return;
    }
    FFmpegFrameBuffer oldBuffer = pendingOutputBufferReference.getAndSet(bf);
    if (oldBuffer != null) {
      // The old pending output buffer will never be used for rendering, so release it now.
      oldBuffer.release();
    }
    handler.obtainMessage(MSG_RENDER).sendToTarget();
  }

  /**
   * Needs the handler from onLooperPrepared, so the thread must already be running.
   */
  public void release() {
    handler.obtainMessage(MSG_RELEASE).sendToTarget();
  }

  private final Handler.Callback callback = new Handler.Callback() {
    @Override public boolean handleMessage(Message msg) {
      if (msg.what == MSG_RENDER) {
        FFmpegFrameBuffer pendingOutputBuffer = pendingOutputBufferReference.getAndSet(null);
        // If a render message finds the slot empty, the last buffer is drawn again; its timeUs
        // equals currentTimeUs, so it passes the check.
        if (pendingOutputBuffer == null && renderedOutputBuffer == null) {
          // There is no frame available to render.
          return false;
        }
        if (pendingOutputBuffer != null) {
          if (renderedOutputBuffer != null) {
            // The rendered buffer will never be used again, so release it now.
            renderedOutputBuffer.release();
          }
          renderedOutputBuffer = pendingOutputBuffer;
        }
        // Render the most recent buffer, skipping frames older than the last one drawn.
        final FFmpegFrameBuffer outputBuffer = renderedOutputBuffer;
        // For example, if the last drawn frame was at 40000 and this one is at 33000, it is logged
        // and skipped but still kept as the rendered buffer.
        if (currentTimeUs > outputBuffer.timeUs) {
          Log.e("ffmpeg_jni", "frame too late  " + outputBuffer.timeUs);
        } else {
          currentTimeUs = outputBuffer.timeUs;
          Log.e("ffmpeg_jni", "draw net stream frame pts  " + outputBuffer.timeUs);
          FFmpegDecoder.copyToSurface(outputBuffer.width, outputBuffer.height, outputBuffer.data, mSurface);
        }
      } else if (msg.what == MSG_RELEASE) {
        FFmpegFrameBuffer pendingOutputBuffer = pendingOutputBufferReference.getAndSet(null);
        if (pendingOutputBuffer != null) {
          pendingOutputBuffer.release();
        }
        if (renderedOutputBuffer != null) {
          renderedOutputBuffer.release();
          renderedOutputBuffer = null;
        }
        // Quits only after both buffers are freed, so no later message touches a released frame.
        quit();
      }
      return false;
    }
  };


}
