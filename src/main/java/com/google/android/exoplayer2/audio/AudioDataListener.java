/*
 * Callbacks for per-stream audio events that AudioData relays; each carries the stream id, so one
 * listener can serve several streams.
 */
package com.google.android.exoplayer2.audio;

import com.google.android.exoplayer2.Format;

import java.nio.ByteBuffer;

public interface AudioDataListener {

   void onFormatChanged(int streamId, Format format);

   void onData(ByteBuffer buffer, int streamId, long timeUs);

   void onPlayStateChanged(int streamId, int playbackState);

   void onSeekProcessed(int streamId);

   void onTimelineChanged(int streamId);

   void onPositionDiscontinuity(int streamId);

   void onAudioSinkUnderrun(int streamId, long bufferSize);
}
