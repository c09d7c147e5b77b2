package com.ralrorix.stream.component.encoder;

import android.view.Surface;

import com.ralrorix.stream.model.MediaConfig;
import com.ralrorix.stream.model.MediaFrame;

/**
 * An audio or video encoder: prepare, start, then drain (feeding frames, or drawing into the input
 * surface); each packet it makes, the codec-config one first, goes to the listener.
 */
public interface IEncoder {

    /**
     * @return 0 when ready to start, -1 otherwise
     */
    int prepare(MediaConfig config, IEncoderDataListener listener);

    int start();

    int stop();

    /**
     * Rebuilds the encoder with a new config.
     */
    int reset(MediaConfig config);

    /**
     * Feeds the frame (if any) and hands every finished packet to the listener; with endOfStream
     * the input is closed and the rest flushed.
     */
    void drain(boolean endOfStream, MediaFrame frame);

    default void drain(boolean endOfStream) {
        drain(endOfStream, null);
    }

    /**
     * The input surface of a surface-fed video encoder, valid after prepare.
     */
    Surface getSurface();
}
