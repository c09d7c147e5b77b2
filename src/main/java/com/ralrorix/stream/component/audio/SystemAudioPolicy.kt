/*
 * Records through one shared DefaultAudioSource and tags every packet with the Stream last
 * selected, so switching streams only changes the tag instead of restarting capture. Its callback
 * wraps the listener from initialize, and adding a stream prepares the shared source again.
 * Removal, unsetting, error handling and gain changes do nothing.
 */
package com.ralrorix.stream.component.audio

import com.ralrorix.stream.L
import com.ralrorix.stream.Stream
import com.ralrorix.stream.capture.AudioData
import com.ralrorix.stream.capture.AudioPacket
import com.ralrorix.stream.capture.DefaultAudioSource
import com.ralrorix.stream.capture.IAudioSource
import com.ralrorix.stream.capture.ICaptureListener
import com.ralrorix.stream.model.StreamConfig
import com.ralrorix.stream.module.capture.rebuild.AudioCaptureModule1

/**
 * 只用一个共享的AudioSource，数据按当前选中的Stream打标
 */
internal class SystemAudioPolicy : StandardAudioPolicy() {
    private var currentSource = Stream.EMPTY
    private val allocator = AudioBufferAllocator()
    private val audioSource =
        DefaultAudioSource(Stream.EMPTY, allocator)

    /**
     * 添加DefaultSource
     */
    override fun doAddStream(streamConfig: StreamConfig): Int {
        audioSource.setRaiseFactor(audioStreamGain[streamConfig.stream] ?: 50f)
        val prepare = audioSource.prepare(streamConfig.param!!, onAudioRecordCallback)
        // Only a successful prepare attaches the error listener, yet the method reports 0 either
        // way.
        if (prepare == 0) {
            audioSource.setOnErrorListener(errorListener!!)
        }
        L.d("testAudioCapture", "doAddStream success . " + streamConfig.stream.sourceName + "  ")
        return 0
    }

    /**
     * 设置源
     *
     * */
    override fun doSetStream(stream: Stream): Int {
        // The tag changes before the state check, so selecting another stream while already
        // recording retags the data at once even though -1 is returned.
        currentSource = stream
        if (audioSource.state == IAudioSource.AudioSourceState.STATE_STARTED) {
            return -1
        }
        audioSource.startRecording()
        return super.doSetStream(stream)
    }

    override fun doUnsetStream(): Int {
        return 0
    }

    /**
     * Never null: the value starts as Stream.EMPTY and is reset to it.
     */
    override fun findCurrentStream(): Stream? {
        return currentSource
    }

    override fun doErrorAction(error: AudioCaptureModule1.ErrorMsg): Int {
        return 0
    }

    /**
     * After the tag is reset, any packets still delivered are marked Stream.EMPTY.
     */
    override fun release(): Int {
        currentSource = Stream.EMPTY
        L.d("AUDIO_CAPTURE_RELEASE", " audioSource.stopRecording ")
        return audioSource.stopRecording()
    }

    override fun doRemoveStream(stream: Stream): Int {
        return 0
    }

    override fun applyAudioGain(stream: Stream, factor: Float) {
    }

    override fun onSetStream(stream: Stream) {
    }

    private val onAudioRecordCallback: ICaptureListener = object : ICaptureListener {
        override fun onData(packet: AudioPacket) {
            // Data is tagged when it is delivered, so it carries the selection current on arrival;
            // with no listener set, it is dropped.
            packet.stream = currentSource
            if (mDataListener != null) {
                mDataListener!!.onData(packet)
            }
        }

        override fun onData(data: AudioData) {
            data.stream = currentSource
            if (mDataListener != null) {
                mDataListener!!.onData(data)
            }
        }

        override fun onExoCaptureAction(stream: Stream, isCapturing: Boolean) {
            if (mDataListener != null) {
                mDataListener!!.onExoCaptureAction(stream, isCapturing)
            }
        }
    }
}
