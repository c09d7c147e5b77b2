package com.ralrorix.stream.component.encoder

import android.media.MediaCodec
import android.media.MediaFormat
import com.ralrorix.stream.model.MediaConfig
import com.ralrorix.stream.utils.L

/**
 * What the MediaCodec encoders share: the codec made for a format, its start, stop and reset.
 */
abstract class MediaCodecEncoder(private val tag: String) : IEncoder {

    protected var mEncoder: MediaCodec? = null
    protected var mListener: IEncoderDataListener? = null
    protected var mStarted = false
    protected val mBufferInfo = MediaCodec.BufferInfo()

    /**
     * Makes the [mime] encoder and configures it for [format]; [configured] finishes it.
     * @return 0, or -1 when the codec can't be had
     */
    protected fun create(mime: String, format: MediaFormat, configured: (MediaCodec) -> Unit = {}): Int {
        return try {
            val encoder = MediaCodec.createEncoderByType(mime)
            mEncoder = encoder
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            configured(encoder)
            0
        } catch (e: Exception) {
            L.e(tag, "prepare failed: $e")
            mEncoder?.release()
            mEncoder = null
            -1
        }
    }

    override fun start(): Int {
        val encoder = mEncoder ?: return -1
        if (!mStarted) {
            encoder.start()
            mStarted = true
        }
        return 0
    }

    override fun stop(): Int {
        val encoder = mEncoder ?: return 0
        mEncoder = null
        var ret = 0
        try {
            if (mStarted) encoder.stop()
        } catch (e: IllegalStateException) {
            L.e(tag, "stop failed: $e")
            ret = -1
        }
        mStarted = false
        encoder.release()
        onReleased()
        return ret
    }

    /**
     * Called by stop once the codec is released.
     */
    protected open fun onReleased() {}

    override fun reset(config: MediaConfig): Int {
        stop()
        val ret = prepare(config, mListener)
        return if (ret == 0) start() else ret
    }
}
