package com.ralrorix.stream

import java.nio.ByteBuffer

/**
 * PCM resampling and channel conversion for the audio sources whose input differs from the
 * engine's output format. Formats are 0 = 8 bit, 1 = 16 bit, 2 = 32 bit; layouts are channel masks.
 */
interface Resampler {
    fun initialize()

    fun config(
        in_channels: Int, in_samples: Int, in_format: Int, in_layout: Int, in_rate: Int,
        out_channels: Int, out_format: Int, out_layout: Int, out_rate: Int
    )

    /**
     * Output is 16 bit at the engine's rate, out_channels channels.
     */
    fun config(outChanelNum: Int, inChanelNum: Int, inSampleNum: Int, detType: Int, bitPerSample: Int, sampleRate: Int)

    /**
     * Output is 16-bit stereo at the engine's rate.
     */
    fun defaultConfig(in_channels: Int, in_samples: Int, in_format: Int, in_layout: Int, in_rate: Int)

    fun isInitialized(): Boolean

    /**
     * The next buffer configures it again.
     */
    fun resetConfig()

    /**
     * Converts the bytes before limit; null when not configured.
     */
    fun convert(srcBuffer: ByteBuffer?, limit: Int): ByteArray?

    fun setInSampleNum(num: Int): Int

    fun release()
}
