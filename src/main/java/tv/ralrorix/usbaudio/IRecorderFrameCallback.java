/*
 * Receives one frame of recorded data as a ByteBuffer per call.
 */
package tv.ralrorix.usbaudio;

import java.nio.ByteBuffer;

public interface IRecorderFrameCallback {
    void onFrame(ByteBuffer byteBuffer);
}
