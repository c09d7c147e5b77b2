/*
 * Captures raw 16-bit PCM audio through AudioRecord and passes each chunk to a listener as a
 * MediaPacket. prepare must run first: it sizes the record buffer with
 * AudioRecord.getMinBufferSize, builds the recorder, stores the listener and moves state to
 * STATE_PREPARED. start and stop drive the recorder. The caller polls read, and each successful
 * read delivers one packet. release stops and frees the recorder and resets state to
 * STATE_UNINITIALIZED, so prepare can run again.
 */
package com.ralrorix.stream.component.capture

import android.media.AudioFormat
import android.media.AudioRecord
import com.ralrorix.stream.model.AudioParam
import com.ralrorix.stream.model.MediaPacket
import com.ralrorix.stream.utils.log.ErrorLog
import java.nio.Buffer
import java.nio.ByteBuffer

class DefaultAudioSource : IAudioSource {

    override var state: IAudioSource.AudioSourceState = IAudioSource.AudioSourceState.STATE_UNINITIALIZED

    // 0 = MediaRecorder.AudioSource.DEFAULT
    private var AUDIO_SOURCE: Int = 0
    private val AUDIO_ENCODING: Int = AudioFormat.ENCODING_PCM_16BIT


    var recordBufSize: Int = 0
    var audioRecord: AudioRecord? = null

    var mListener : ICaptureDataListener? = null

    override fun prepare(param: AudioParam, listener: ICaptureDataListener?): Int {
        // Enum comparison follows declaration order, so a source that is already prepared, started
        // or stopped rejects a second prepare until release resets it.
        if (state >= IAudioSource.AudioSourceState.STATE_PREPARED) return -1

        // 创建AudioRecord
        val audioChannel: Int = when (param.channels){
            // Any channel count other than 1 or 2 falls back to mono.
            1-> AudioFormat.CHANNEL_IN_MONO
            2-> AudioFormat.CHANNEL_IN_STEREO
            else-> AudioFormat.CHANNEL_IN_MONO
        }
        recordBufSize = AudioRecord.getMinBufferSize(param.samplerate, audioChannel, AUDIO_ENCODING)
        // getMinBufferSize returns a negative error code for an unsupported rate, channel mask or
        // encoding, so the recorder is never built in that case.
        if (recordBufSize <= 0) return -1
        audioRecord = AudioRecord(AUDIO_SOURCE, param.samplerate, audioChannel, AUDIO_ENCODING, recordBufSize)

        mListener = listener

        state = IAudioSource.AudioSourceState.STATE_PREPARED
        return 0
    }

    override fun release(): Int {
        if (state < IAudioSource.AudioSourceState.STATE_PREPARED) return -1
        mListener = null
        // The finally block runs even when stop throws, so the recorder is always freed and state
        // reset; the return value reports only whether stop succeeded.
        try {
            // 停止AudioRecord
            audioRecord?.stop()

            return 0
        } catch (e: Exception) {
            ErrorLog.writeLog("EX : $e")
            return -1
        } finally {
            // 释放AudioRecord
            audioRecord?.release()
            audioRecord = null
            state = IAudioSource.AudioSourceState.STATE_UNINITIALIZED
        }
    }

    override fun start(): Int {
        if (state < IAudioSource.AudioSourceState.STATE_PREPARED) return -1

        try{
            // 启动AudioRecord
            if (audioRecord!=null){
                audioRecord?.startRecording()
                return 0
            }
            return -1
        }catch (e: Exception) {
            ErrorLog.writeLog("EX : $e")
            return -1
        }
    }

    override fun stop(): Int {
        try {
            // 停止AudioRecord
            if (audioRecord !=null){
                audioRecord?.stop()
                return 0
            }
            return -1
        } catch (e: Exception) {
            ErrorLog.writeLog("EX : $e")
            return -1
        }
    }

    override fun read(): Int {
        if (state < IAudioSource.AudioSourceState.STATE_PREPARED) return -1

        // Each call allocates a new buffer, so packets already handed to the listener never share
        // storage with later reads.
        val buffer = ByteBuffer.allocateDirect(recordBufSize)

        if (audioRecord!=null){
            val size = audioRecord?.read(buffer, buffer.capacity())
            // Negative results are AudioRecord error codes; those reads deliver nothing but still
            // return 0. For example, 1024 bytes read into a 4096-byte buffer sets position to
            // 1024, and flip then gives position 0 and limit 1024.
            if (size != null && size in 0..buffer.capacity()) {
                (buffer as Buffer).position(size)
                (buffer as Buffer).flip()

                val packet = MediaPacket()
                // The timestamp is taken after read returns, in wall-clock milliseconds.
                packet.pts = System.currentTimeMillis()
                packet.ptsType = 1  // 系统时间
                packet.data = buffer
                packet.type = MediaPacket.AUDIO_RAW_PCM

                mListener?.onData(packet)
            }
        }else{
            return -1
        }

        return 0
    }

}
