package com.google.android.exoplayer2.ext.ffmpeg.video;

/**
 * Thrown when an FFmpeg decoder error occurs.
 */
public class FFmpegDecoderException extends Exception {

  /* package */ FFmpegDecoderException(String message) {
    // Constructors are package-private, so only classes in this package create it.
    super(message);
  }

  /* package */ FFmpegDecoderException(String message, Throwable cause) {
    super(message, cause);
  }

}
