/*
 * Captures through an inner DefaultAudioSource and relabels every chunk with currentStream before
 * forwarding it to this source's listener. A separate TinyalsaAudioRecord handle is used only to
 * switch inputs, together with gpio16 for HDMI. Calling setAudioStream before onPrepare only
 * records the stream, because tinymix is still null, and the switch is applied in onStart. After
 * prepare, setAudioStream switches at once. onStop stops the inner source but keeps the mixer
 * handle.
 */
package com.ralrorix.stream.capture

import android.util.Log
import com.blankj.utilcode.util.ShellUtils
import com.ralrorix.stream.IAllocator
import com.ralrorix.stream.Stream
import tv.ralrorix.alsaaudio.TinyalsaAudioRecord

/**
 * quectel 专用的音频采集类，通过 DefaultAudioSource 采集，并用 tinymix 切换音频通道。
 */
class QuectelHardwareAudioSource(stream: Stream, allocator: IAllocator?) : BaseAudioSource(stream, allocator) {

    private var tinymix: TinyalsaAudioRecord? = null
    /**
     * The inner source starts with Stream.EMPTY, and setAudioStream overwrites its stream later.
     */
    private val audioSource = DefaultAudioSource(Stream.EMPTY, allocator)
    var currentStream: Stream = stream

    override fun setAudioStream(stream: Stream) {
        this.audioSource.stream = stream
        this.currentStream = stream
        if (this.tinymix != null) {
            switchTo()
        }
    }

    override fun onPrepare(param: AudioParam): Int {
        audioSource.prepare(param, listener)
        // Created after the inner source is prepared, and replaced on each onPrepare.
        tinymix = TinyalsaAudioRecord(param.samplerate, param.channels, param.sampleBytes)
        tinymix?.setHwVersion(HardwareAudioSource.getHardwareVersion())
        return 0
    }

    private val listener = object : ICaptureListener {
        override fun onData(packet: AudioPacket) {
            // Overwriting the label means consumers see currentStream whatever the inner source
            // set.
            packet.stream = currentStream
            mListener?.onData(packet)
        }

        override fun onData(data: AudioData) {
            data.stream = currentStream
            mListener?.onData(data)
        }

        // Capture-state notices from the inner source are dropped.
        override fun onExoCaptureAction(stream: Stream, isCapturing: Boolean) {
        }
    }

    private fun getTinyAudioSource(stream: Stream): Int {
        return when (stream) {
            Stream.HDMI0 -> 0
            Stream.HDMI1 -> 1
            Stream.LINE -> 2
            else -> -1
        }
    }

    override fun onStart(): Int {
        switchTo()
        audioSource.startRecording()
        return 0
    }

    override fun getAudioStream(): Stream = currentStream

    private fun switchTo() {
        // USB and any other stream leave the input unchanged.
        when {
            currentStream == Stream.HDMI0 -> {
                switchToHDMIIn0Record()
            }
            currentStream == Stream.HDMI1 -> {
                switchToHDMIIn1Record()
            }
            currentStream == Stream.LINE -> {
                switchToAudioInRecord()
            }
        }
    }


    /**
     * 手动切换为 audioin 录音
     */
    private fun switchToAudioInRecord() {
        Log.d("testUsbAudioSwitch", " switchToAudioInRecord")
        tinymix?.switchTo(2)
    }

    /**
     * 外部 gpio16 置为低电平，切换到 HDMI IN 0
     */
    private fun switchToHDMIIn0Record() {
        Log.d("testUsbAudioSwitch", "switchToAudioInRecord")
        ShellUtils.execCmd("echo 0 > /sys/class/gpio/gpio16/value ", false)
        tinymix?.switchTo(0)
    }

    /**
     * 外部 gpio16 置为高电平，切换到 HDMI IN 1
     */
    private fun switchToHDMIIn1Record() {
        Log.d("testUsbAudioSwitch", "switchToAudioInRecord")
        ShellUtils.execCmd("echo 1 > /sys/class/gpio/gpio16/value ", false)
        tinymix?.switchTo(1)
    }

    override fun onStop(): Int {
        // tinymix is kept, and the next onPrepare replaces it.
        audioSource.stopRecording()
        return 0
    }

    override fun onDataRead(): Int {
        return 0
    }
}
