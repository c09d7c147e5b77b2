/*
 * A single shared relay routes audio events to one listener per stream id. All state lives in
 * static maps, so every instance shares it. setSessionId stores stream-to-session pairs, which let
 * onData find the stream for the session id it arrives with. Formats recorded by onInputFormat are
 * replayed to a listener when it registers, and onAudioDisable drops them. Events for a stream
 * with no listener are discarded.
 */
package com.google.android.exoplayer2.audio;

import android.util.SparseArray;

import com.google.android.exoplayer2.Format;

import java.nio.ByteBuffer;
import java.util.HashMap;

public class AudioData implements AudioDataListener {

  private static final AudioData ourInstance = new AudioData();
  /**
   * Maps stream id to session id; a later setSessionId for the same stream replaces the pair.
   */
  private static final SparseArray<Integer> sessionArray = new SparseArray<>();
  private static final HashMap<Integer, AudioDataListener> map = new HashMap<>();
  private static final HashMap<Integer, Format> foamatMap = new HashMap<>();
  public static AudioData getInstance() {
    return ourInstance;
  }

  public void setSessionId(int streamId, int sessionId) {
    sessionArray.put(streamId, sessionId);
  }

  /**
   * A linear scan returns the first stream bound to the session, or -1 when none is, which then
   * normally finds no listener.
   */
  private int getStreamId(int sessionId) {
    for (int i = 0; i < sessionArray.size(); i++) {
      if (sessionArray.valueAt(i) == sessionId) return sessionArray.keyAt(i);
    }
    return -1;
  }

  public void setListener(int streamId, AudioDataListener listener) {
    map.put(streamId, listener);

    // A listener that registers after the format arrived still receives it at once.
    Format format = foamatMap.get(streamId);
    if (format != null) {
      listener.onFormatChanged(streamId, format);
    }
  }

  public void removeListener(int streamId) {
    map.remove(streamId);
  }

  private AudioDataListener getListener(int streamId) {
    return map.get(streamId);
  }

  /**
   * Only caches the format; current listeners hear of it through onFormatChanged.
   */
  public void onInputFormat(int streamId, Format format) {
    foamatMap.put(streamId, format);
  }

  public void onAudioDisable(int streamId) {
    foamatMap.remove(streamId);
  }

  @Override public void onFormatChanged(int streamId, Format format) {
    AudioDataListener listener = getListener(streamId);
    if (listener != null) listener.onFormatChanged(streamId, format);
  }

  @Override public void onData(ByteBuffer buffer, int sessionId, long timeUs) {
    // The session id is resolved twice, and the listener receives the stream id in place of the
    // session id.
    AudioDataListener listener = getListener(getStreamId(sessionId));
    if (listener != null) listener.onData(buffer, getStreamId(sessionId), timeUs);
  }

  @Override public void onPlayStateChanged(int streamId, int playbackState) {
    AudioDataListener listener = getListener(streamId);
    if (listener != null) listener.onPlayStateChanged(streamId, playbackState);
  }

  @Override public void onSeekProcessed(int streamId) {
    AudioDataListener listener = getListener(streamId);
    if (listener != null) listener.onSeekProcessed(streamId);
  }

  @Override public void onTimelineChanged(int streamId) {
    AudioDataListener listener = getListener(streamId);
    if (listener != null) listener.onTimelineChanged(streamId);
  }

  @Override public void onPositionDiscontinuity(int streamId) {
    AudioDataListener listener = getListener(streamId);
    if (listener != null) listener.onPositionDiscontinuity(streamId);
  }

  @Override public void onAudioSinkUnderrun(int streamId, long bufferSize) {
    AudioDataListener listener = getListener(streamId);
    if (listener != null) listener.onAudioSinkUnderrun(streamId, bufferSize);
  }
}
