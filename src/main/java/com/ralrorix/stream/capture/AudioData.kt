/*
 * Carries an audio ByteBuffer with its stream, gain, pts and ptsType. clone builds a new holder
 * that shares the same buf reference.
 */
package com.ralrorix.stream.capture

import com.ralrorix.stream.Stream
import com.ralrorix.stream.buffer.Clone

import java.nio.ByteBuffer

/**
 * ptsType is one of BaseAudioSource.TYPE_ORIGINAL, TYPE_AUTO_CORRECT, TYPE_SYSTEM_TIMESTAMP
 */
class AudioData(var stream: Stream, val buf: ByteBuffer, val gain: Float, val pts: Long, var ptsType: Int = BaseAudioSource.TYPE_ORIGINAL) : Clone {
    override fun clone(): AudioData {
        return AudioData(stream, buf, gain, pts, ptsType)
    }
}
