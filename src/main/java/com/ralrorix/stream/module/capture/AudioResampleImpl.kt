/*
 * Implements Resampler by forwarding each call to one AudioResampler from the ffmpeg package. This
 * class holds no state of its own. initialize calls nativeCreate on that object, and every later
 * call, including release, goes to the same instance.
 */
package com.ralrorix.stream.module.capture

import com.ralrorix.stream.Resampler
import com.ralrorix.stream.ffmpeg.AudioResampler
import java.nio.ByteBuffer

class AudioResampleImpl : Resampler {

    /**
     * Each wrapper instance holds exactly one resampler.
     */
    private val audioResampler = AudioResampler()

    override fun initialize() {
        audioResampler.nativeCreate()
    }

    override fun config(
        in_channels: Int,
        in_samples: Int,
        in_format: Int,
        in_layout: Int,
        in_rate: Int, out_channels: Int,
        out_format: Int, out_layout: Int,
        out_rate: Int
    ) {
        audioResampler.config(
            in_channels,
            in_samples,
            in_format,
            in_layout,
            in_rate,
            out_channels,
            out_format,
            out_layout,
            out_rate
        )
    }

    /**
     * This overload takes out_channels first, and the arguments are passed on in the order given.
     */
    override fun config(
        out_channels: Int,
        in_channels: Int,
        in_samples: Int,
        in_format: Int,
        in_layout: Int,
        in_rate: Int
    ) {
        audioResampler.config(
            out_channels,
            in_channels,
            in_samples,
            in_format,
            in_layout,
            in_rate
        )
    }

    override fun defaultConfig(
        in_channels: Int,
        in_samples: Int,
        in_format: Int,
        in_layout: Int,
        in_rate: Int
    ) {
        audioResampler.defaultConfig(
            in_channels,
            in_samples,
            in_format,
            in_layout,
            in_rate
        )
    }

    override fun isInitialized(): Boolean {
        return audioResampler.isInitialized
    }

    override fun resetConfig() {
        audioResampler.resetConfig()
    }

    /**
     * The converted bytes, or null, come straight from AudioResampler.convert, using srcBuffer and
     * limit as given.
     */
    override fun convert(srcBuffer: ByteBuffer?,limit:Int): ByteArray? {
        return audioResampler.convert(srcBuffer,limit)
    }

    override fun setInSampleNum(num: Int): Int {
        return audioResampler.setInSampleNum(num)
    }

    override fun release() {
        audioResampler.release()
    }
}
