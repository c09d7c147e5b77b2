/*
 * Carries the same fields as AudioData, but over a ShareableByteBuffer. clone calls buf.clone()
 * rather than passing the same buffer reference.
 */
package com.ralrorix.stream.capture

import com.ralrorix.stream.Stream
import com.ralrorix.stream.buffer.Clone
import com.ralrorix.stream.buffer.ShareableByteBuffer

class AudioPacket(var stream: Stream, val buf: ShareableByteBuffer, val gain: Float, val pts: Long, var ptsType: Int = BaseAudioSource.TYPE_ORIGINAL): Clone {
    override fun clone(): AudioPacket {
        return AudioPacket(stream, buf.clone(), gain, pts, ptsType)
    }
}
