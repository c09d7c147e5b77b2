/*
 * Records HDMI or line-in audio through TinyalsaAudioRecord and forwards each callback buffer to
 * the listener. onPrepare builds the recorder from the AudioParam and sets the hardware version.
 * onStart selects the input for currentStream, then registers the callback and starts recording.
 * setAudioStream can change the input while recording, because it reruns the switch whenever a
 * recorder exists. onStop stops and drops the recorder, so the next start needs a new onPrepare.
 */
package com.ralrorix.stream.capture

import android.annotation.SuppressLint

import com.blankj.utilcode.util.ShellUtils
import com.ralrorix.stream.IAllocator
import com.ralrorix.stream.L
import com.ralrorix.stream.Stream
import com.ralrorix.stream.buffer.ShareableByteBuffer

import java.nio.ByteBuffer

import tv.ralrorix.alsaaudio.TinyalsaAudioRecord

class FibcomHardwareAudioSource(stream: Stream, alloctor: IAllocator?) :
    BaseAudioSource(stream, alloctor) {
    /**
     * currentStream starts as the constructor stream and is stamped on every emitted buffer, so
     * each buffer carries the input selected when it is delivered.
     */
    var currentStream: Stream = stream
    private var audioRecord: TinyalsaAudioRecord? = null
    override fun onPrepare(param: AudioParam): Int {
        // param.channels must be non-null or this throws.
        audioRecord = TinyalsaAudioRecord(param.samplerate, param.channels!!, 16)
        L.d("readAudio", "audioRecord?.setHwVersion :    " +HardwareAudioSource.getHardwareVersion())
        audioRecord?.setHwVersion(HardwareAudioSource.getHardwareVersion())
        return 0
    }

    override fun onStart(): Int {
        // The input is selected before the callback is set and recording begins, so the first
        // buffers come from the intended source.
        switchTo()
        audioRecord?.setCallback(CALLBACK)
        audioRecord?.startRecord()
        return 0
    }

    override fun setAudioStream(stream: Stream) {
        currentStream = stream
        // Before prepare or after stop there is no recorder, so only currentStream is stored and
        // onStart applies it later.
        if (audioRecord != null) {
            switchTo()
        }
    }

    private fun switchTo() {
        // Streams other than HDMI0, HDMI1 and LINE leave the current input unchanged.
        if (currentStream == Stream.HDMI0) {
            switchToHDMIIn0Record()
        } else if (currentStream == Stream.HDMI1) {
            switchToHDMIIn1Record()
        } else if (currentStream == Stream.LINE) {
            switchToAudioInRecord()
        }
    }

    @SuppressLint("PrivateApi")
    private fun forceSetMic() {
        val clsAudioSystem = Class.forName("android.media.AudioSystem")
        val method = clsAudioSystem.getDeclaredMethod(
            "setForceUse", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
        )
        var fieldValue: Any = clsAudioSystem.getField("FOR_RECORD").getInt(clsAudioSystem)
        val deviceAccessory =
            clsAudioSystem.getField("FORCE_WIRED_ACCESSORY").getInt(clsAudioSystem)
        L.e("fieldValue", fieldValue.toString() + "        " + deviceAccessory.toString())
        method.invoke(clsAudioSystem, fieldValue, deviceAccessory)
    }


    private fun switchToAudioInRecord() {
        // Line input also forces the system record path to the wired accessory through the hidden
        // AudioSystem.setForceUse, which the HDMI paths do not do.
        forceSetMic()

        audioRecord?.switchTo(2)

    }

    private fun switchToHDMIIn0Record() {
        // The i2s GPIO sysfs node gets 0 here and 1 for HDMI1, without root, before the mixer
        // index is set.
        ShellUtils.execCmd("echo 0 > /sys/class/i2s_switch_control_class/i2s_control_gpio ", false)

        audioRecord?.switchTo(0)
    }

    private fun switchToHDMIIn1Record() {
        ShellUtils.execCmd("echo 1 > /sys/class/i2s_switch_control_class/i2s_control_gpio", false)

        audioRecord?.switchTo(1)

    }


    override fun onStop(): Int {
        audioRecord?.stopRecord()
        // The callback is detached and the reference dropped, so audioRecord stays null until
        // onPrepare runs again.
        audioRecord?.setCallback(null)
        audioRecord = null
        return 0
    }


    private var lastPts: Long = 0
    private val CALLBACK: TinyalsaAudioRecord.AudioCallback = object : TinyalsaAudioRecord.AudioCallback {
        override fun onAudioData(bs: ByteArray) {
            var packet: ShareableByteBuffer? = null
            // The pool is resized whenever the buffer size changes. Each buffer is copied into a
            // pooled packet, or into a new direct buffer sent as AudioData when there is no
            // allocator.
            if (alloctor == null || alloctor.allocateSize != bs.size) {
                alloctor?.initAllocate(bs.size)
            }
            packet = alloctor?.allocate()
            var buffer: ByteBuffer?
            buffer = packet?.getData(true)
            if (buffer == null) buffer = ByteBuffer.allocateDirect(bs.size)
            buffer.put(bs)
            buffer.position(bs.size)
            // flip sets the limit to bs.size and the position to 0, so the consumer reads the
            // whole copy.
            buffer.flip()
            val pts = System.currentTimeMillis()
            if (packet != null) {
                mListener?.onData(AudioPacket(currentStream, packet, raiseFactor, pts))
            } else {
                mListener?.onData(AudioData(currentStream, buffer, raiseFactor, pts))
            }
            val diff = System.currentTimeMillis() - lastPts
            lastPts =System.currentTimeMillis()
        }
    }

    override fun getAudioStream(): Stream =
        currentStream

    /**
     * Data arrives through the Tinyalsa callback, so the read hook does nothing.
     */
    override fun onDataRead(): Int {
        return 0
    }
}
