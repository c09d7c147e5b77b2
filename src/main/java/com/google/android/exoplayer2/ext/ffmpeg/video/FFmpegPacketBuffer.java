/*
 * Decoder input buffer in direct replacement mode that carries an optional ColorInfo and makes the
 * inherited protected flag check public through hasFlag.
 */
package com.google.android.exoplayer2.ext.ffmpeg.video;

import com.google.android.exoplayer2.decoder.DecoderInputBuffer;
import com.google.android.exoplayer2.video.ColorInfo;

/**
 * Input buffer for FFmpeg decoders.
 */
final class FFmpegPacketBuffer extends DecoderInputBuffer {
  public ColorInfo colorInfo;

  public FFmpegPacketBuffer() {
    super(BUFFER_REPLACEMENT_MODE_DIRECT);
  }

  public boolean hasFlag(int flag) {
    return getFlag(flag);
  }
}
