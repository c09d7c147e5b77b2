package com.ralrorix.stream.component.encoder

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.view.Surface
import com.ralrorix.stream.model.MediaConfig
import com.ralrorix.stream.model.MediaFrame
import com.ralrorix.stream.model.MediaPacket
import com.ralrorix.stream.utils.L

/**
 * AAC on the device's MediaCodec, fed with PCM frames (pts in milliseconds). The output format
 * comes out first as an AUDIO_CSD packet, then each encoded frame as AUDIO_AAC.
 */
class HardwareAudioEncoder : MediaCodecEncoder(TAG) {

    companion object {
        private const val TAG = "HardwareAudioEncoder"
        private const val MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC
        private const val INPUT_TIMEOUT_US = 10_000L
    }

    private var mBytesPerSecond = 0
    private var mLastPtsUs = 0L
    private var mPtsType = MediaFrame.TYPE_ORIGINAL

    override fun prepare(config: MediaConfig, listener: IEncoderDataListener?): Int {
        mListener = listener
        val param = config.audioParam
        mBytesPerSecond = param.samplerate * param.channels * param.sampleBytes
        val format = MediaFormat.createAudioFormat(MIME_TYPE, param.samplerate, param.channels).apply {
            setInteger(MediaFormat.KEY_AAC_PROFILE,
                if (config.audioProfile == MediaConfig.AudioProfile.HE) MediaCodecInfo.CodecProfileLevel.AACObjectHE
                else MediaCodecInfo.CodecProfileLevel.AACObjectLC)
            setInteger(MediaFormat.KEY_BIT_RATE, config.audioBitrate.toInt())
        }
        return create(MIME_TYPE, format)
    }

    override fun drain(endOfStream: Boolean, packet: MediaFrame?) {
        val encoder = mEncoder
        if (encoder == null || !mStarted) {
            packet?.releaseBuffer()
            return
        }
        if (packet != null) {
            queuePcm(encoder, packet)
        }
        if (endOfStream) {
            val index = encoder.dequeueInputBuffer(INPUT_TIMEOUT_US)
            if (index >= 0) {
                encoder.queueInputBuffer(index, 0, 0, mLastPtsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
            }
        }
        drainOutput(encoder, mBufferInfo, endOfStream, MediaPacket.AUDIO_CSD, MediaPacket.AUDIO_AAC) {
            it.ptsType = mPtsType
            mListener?.onData(it)
        }
    }

    /**
     * Copies the frame into as many input buffers as it needs; each part's pts follows from the
     * bytes before it. What finds no free input buffer in time is dropped.
     */
    private fun queuePcm(encoder: MediaCodec, frame: MediaFrame) {
        val pcm = frame.data?.getData()
        var offset = 0
        while (pcm != null && pcm.hasRemaining()) {
            val index = encoder.dequeueInputBuffer(INPUT_TIMEOUT_US)
            if (index < 0) {
                L.e(TAG, "no input buffer, ${pcm.remaining()} bytes dropped")
                break
            }
            val input = encoder.getInputBuffer(index)!!
            input.clear()
            val size = Math.min(pcm.remaining(), input.remaining())
            val part = pcm.duplicate()
            part.limit(part.position() + size)
            input.put(part)
            pcm.position(pcm.position() + size)
            mLastPtsUs = frame.pts * 1000 + offset * 1_000_000L / Math.max(1, mBytesPerSecond)
            encoder.queueInputBuffer(index, 0, size, mLastPtsUs, 0)
            offset += size
        }
        mPtsType = frame.ptsType
        frame.releaseBuffer()
    }

    override fun getSurface(): Surface? {
        return null
    }
}
