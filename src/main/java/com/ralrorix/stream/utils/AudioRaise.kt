package com.ralrorix.stream.utils

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Gain for PCM16 little-endian audio, applied in place. The factor runs from 0 to MAX_AUDIO_GAIN:
 * 50 leaves the samples as they are, 0 silences them, 100 doubles them; results clip at the 16-bit
 * limits.
 */
object AudioRaise {
    const val MAX_AUDIO_GAIN = 100f
    private const val UNITY_GAIN = 50f

    /**
     * Raises the samples between the buffer's position and limit; position and limit stay.
     */
    @JvmStatic
    fun raise(buffer: ByteBuffer, factor: Float) {
        val scale = factor / UNITY_GAIN
        val samples = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN)
        var i = samples.position()
        while (i + 1 < samples.limit()) {
            val value = (samples.getShort(i) * scale).toInt()
            samples.putShort(i, value.coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt()).toShort())
            i += 2
        }
    }
}
