/*
 * Records audio through a TinyalsaAudioRecord and hands each chunk to the base listener. onPrepare
 * builds the recorder and, unless the stream comes from USB, selects its input. onStart sets the
 * I2S gpio, attaches the callback and starts recording. onStop tears all of this down, so
 * onPrepare must run again before the next start. The callback copies each chunk into an allocator
 * buffer when one is available, and otherwise into a fresh direct buffer.
 */
package com.ralrorix.stream.capture

import com.blankj.utilcode.util.ShellUtils
import com.ralrorix.stream.IAllocator
import com.ralrorix.stream.Stream
import com.ralrorix.stream.camera.RalrorixCamera
import tv.ralrorix.alsaaudio.TinyalsaAudioRecord
import java.nio.ByteBuffer

/**
 * 采集硬件音频。
 */
class HardwareAudioSource(stream: Stream, allocator: IAllocator?) : BaseAudioSource(stream, allocator) {

    private var audioRecord: TinyalsaAudioRecord? = null
    private var lastPts: Long = 0

    override fun onDataRead(): Int {
        return 0
    }

    override fun onPrepare(param: AudioParam): Int {
        audioRecord = TinyalsaAudioRecord(param.samplerate, param.channels, 16)
        // USB采集时，不要进行切换。
        if (!stream.isFromUsb()) {
            val audioTrack = getHardwareAudioSource(stream)
            audioRecord?.switchTo(audioTrack)
        }
        audioRecord?.setHwVersion(getHardwareVersion())
        return 0
    }

    override fun onStart(): Int {
        if (stream != Stream.USB) {
            // Any non-USB stream other than HDMI0, LINE included, writes 1.
            val useWhich = if (stream == Stream.HDMI0) 0 else 1
            ShellUtils.execCmd("echo $useWhich > /sys/class/i2s_switch_control_class/i2s_control_gpio", false)
        }
        audioRecord?.setCallback(CALLBACK)
        audioRecord?.startRecord()
        return 0
    }

    override fun onStop(): Int {
        audioRecord?.stopRecord()
        audioRecord?.setCallback(null)
        // Dropping the recorder makes the next onPrepare build a new one.
        audioRecord = null
        return 0
    }

    private fun getHardwareAudioSource(stream: Stream): Int {
        return when (stream) {
            Stream.HDMI0 -> 0
            Stream.HDMI1 -> 1
            Stream.LINE -> 2
            Stream.USB -> 3
            else -> -1
        }
    }


    private val CALLBACK = object : TinyalsaAudioRecord.AudioCallback {
        override fun onAudioData(bs: ByteArray) {
            // byte[] to bytebuffer.
            if (allocator == null || allocator.allocateSize != bs.size) {
                allocator?.initAllocate(bs.size)
            }
            val buffer = allocator?.allocate()
            val buf: ByteBuffer = buffer?.getData(true) ?: ByteBuffer.allocateDirect(bs.size)
            buf.put(bs)
            buf.position(bs.size)
            // After the copy, flip leaves position 0 and limit bs.size for the reader.
            buf.flip()
            val now = System.currentTimeMillis()
            if (buffer != null) {
                // An allocator buffer is sent as an AudioPacket, and the direct-buffer fallback as
                // AudioData; both are stamped with wall-clock milliseconds.
                val pkt = AudioPacket(stream, buffer, raiseFactor, now)
                mListener?.onData(pkt)
            } else {
                val data = AudioData(stream, buf, raiseFactor, now)
                mListener?.onData(data)
            }
            // update lastPts
            lastPts = System.currentTimeMillis()
        }
    }

    companion object {
        /**
         * The checks run in order and the first match wins, and no match also gives 0.
         */
        fun getHardwareVersion(): Int {
            return if (RalrorixCamera.isFibcom() || RalrorixCamera.isSimcom()) 0
            else if (RalrorixCamera.isQuectel()) 1
            else if (RalrorixCamera.isSc66Business()) 2
            else 0
        }
    }
}
