/*
 * Captures audio through an inner DefaultAudioSource and selects the tinyalsa input that matches
 * currentStream. The inner source is built with Stream.EMPTY, and its data passes through a relay
 * listener that stamps each item with currentStream before forwarding it to mListener. tinymix is
 * created in onPrepare, so input switching works only after that. onStart selects the input before
 * starting the inner recording.
 */
package com.ralrorix.stream.capture

import android.util.Log

import com.ralrorix.stream.IAllocator
import com.ralrorix.stream.Stream

import tv.ralrorix.alsaaudio.TinyalsaAudioRecord

/**
 * 添加 tinyalsa 切换功能
 * */
class BusinessAudioSource(stream: Stream, alloctor: IAllocator?) : BaseAudioSource(stream, alloctor) {

    private var audioSource: DefaultAudioSource = DefaultAudioSource(Stream.EMPTY, alloctor)
    private var tinymix: TinyalsaAudioRecord? = null
    var currentStream: Stream = stream

    /**
     * The relay overwrites the stream field, so consumers see currentStream rather than the inner
     * source's own stream.
     */
    private val listener = object : ICaptureListener {
        override fun onData(packet: AudioPacket) {
            packet.stream = currentStream
            mListener?.onData(packet)
        }

        override fun onData(data: AudioData) {
            data.stream = currentStream
            mListener?.onData(data)
        }

        override fun onExoCaptureAction(stream: Stream, isCapturing: Boolean) {

        }

    }

    override fun getAudioStream(): Stream {
            return currentStream
        }
    override fun setAudioStream(stream: Stream) {
            audioSource.stream = stream
            currentStream = stream
            // Before onPrepare, tinymix is null, so a new stream is only stored here. It is
            // applied later when onStart calls switchTo.
            if (null != tinymix) {
                switchTo()
            }
        }

    override fun onPrepare(param: AudioParam): Int {
        audioSource.prepare(param, listener)
        tinymix = TinyalsaAudioRecord(param.samplerate, param.channels, param.sampleBytes)
        tinymix?.setHwVersion(HardwareAudioSource.getHardwareVersion())
        return 0
    }

    override fun onStart(): Int {
        // The input is selected first, so recording starts on the chosen source.
        switchTo()
        audioSource.startRecording()
        return 0
    }

    /**
     * Only HDMI0, HDMI1 and LINE change the mixer. MIC or any other stream leaves the previously
     * selected input in place.
     */
    private fun switchTo() {
        if (currentStream == Stream.HDMI0) {
            switchToHDMIIn0Record()
        } else if (currentStream == Stream.HDMI1) {
            switchToHDMIIn1Record()
        } else if (currentStream == Stream.LINE) {
            switchToAudioInRecord()
        }
    }

    override fun onStop(): Int {
        audioSource.stopRecording()
        return 0
    }

    override fun onDataRead(): Int {
        return 0
    }

    /**
     * HDMI0, HDMI1 and LINE map to 0, 1 and 2, the same indices the switchTo helpers pass. Every
     * other stream gives -1.
     */
    private fun getTinyAudioSource(stream: Stream): Int {
        return if (stream == Stream.HDMI0) {
            0
        } else if (stream == Stream.HDMI1) {
            1
        } else if (stream == Stream.LINE) {
            2
        } else {
            -1
        }
    }

    private fun switchToAudioInRecord() {
        Log.d("testUsbAudioSwitch", " switchToAudioInRecord")
        if (tinymix != null) {
            tinymix!!.switchTo(2)
        }
    }

    private fun switchToHDMIIn0Record() {
        Log.d("testUsbAudioSwitch", "switchToHDMIIn0Record")
        if (tinymix != null) {
            tinymix!!.switchTo(0)
        }
    }

    private fun switchToHDMIIn1Record() {
        Log.d("testUsbAudioSwitch", "switchToHDMIIn1Record")
        if (tinymix != null) {
            tinymix!!.switchTo(1)
        }
    }

}
