/*
 * Captures USB audio through the UacAudio library, or through a DefaultAudioSource as a fallback,
 * and hands it to the base class listener. onPrepare creates UacAudio and initializes the
 * resampler. onStart then either starts the UAC stream with a UsbFrameCallback or starts the
 * system recorder, depending on captureType. Each UAC frame goes through processUacData, which
 * configures the resampler from the first frame, copies the bytes into a reused direct buffer,
 * converts them and emits a pooled AudioPacket or a plain AudioData. When the device fails to
 * match, the callback stops recording and switches captureType to the recorder, and nothing here
 * switches it back.
 */
package com.ralrorix.stream.capture

import com.ralrorix.stream.IAllocator
import com.ralrorix.stream.L
import com.ralrorix.stream.Resampler
import com.ralrorix.stream.Stream
import com.ralrorix.stream.buffer.ShareableByteBuffer

import java.nio.ByteBuffer

import tv.ralrorix.usbaudio.IUacFrameCallback
import tv.ralrorix.usbaudio.UacAudio

/*
使用 uac_audio 捕获的usb 音频
 */
class FibcomCustomUsbAudioSource(
    stream: Stream,
    val audioResampler: Resampler,
    alloctor: IAllocator?
) :
    BaseAudioSource(stream, alloctor) {
    private var uacAudio: UacAudio? = null
    private var originBuffer: ByteBuffer? = null
    private var callback: IUacFrameCallback? = null
    private val CAPTURER_UAC = 1
    private val CAPTURER_RECORDER = 2

    /**
     * initSystemRecorder writes this and can be reached from the UAC callback, while onStart and
     * onStop read it, hence volatile.
     */
    @Volatile
    private var captureType = CAPTURER_UAC

    private val USB_SAMPLE_RATE = 44100
    private val USB_CHENNEL_COUNT = 2

    private var recorder: DefaultAudioSource? = null

    override fun onPrepare(param: AudioParam): Int {
        if (uacAudio == null) {
            // param.context must be non-null or this throws. An existing UacAudio is kept across
            // prepares, but onStop on the UAC path nulls it.
            uacAudio = UacAudio(param.context!!)
        }
        audioResampler.initialize()
        return 0
    }

    override fun onStart(): Int {
        if (captureType == CAPTURER_UAC) {
            captureType = CAPTURER_UAC
            // The UAC service is only started when it is not already alive. The callback object is
            // created once and reused until onStop clears it.
            if (uacAudio!!.isAlive == false) {
                uacAudio?.start()
            }
            if (callback == null) {
                callback = UsbFrameCallback()
            }
            uacAudio?.startStream(callback)
            L.d("UsbAudio", "onStart() start uac audio .")
            return 0
        } else if (captureType == CAPTURER_RECORDER) {
            L.d("UsbAudio", "onStart() start system recorder  ")
            initSystemRecorder()
            return 0
        } else {
            return -1
        }
    }

    private fun initSystemRecorder() {
        // This guards against starting twice. The state is set here directly because this path can
        // be entered from the device-match failure callback instead of through onStart.
        if (state == IAudioSource.AudioSourceState.STATE_STARTED) return
        state = IAudioSource.AudioSourceState.STATE_STARTED
        captureType = CAPTURER_RECORDER
        if (recorder == null) {
            recorder = DefaultAudioSource(
                Stream.USB,
                alloctor
            )
        }
        // The recorder reuses this source's prepared parameters and listener, so its data reaches
        // the same consumer. mParam must have been set by an earlier prepare.
        recorder?.prepare(mParam!!, mListener)
        recorder?.startRecording()
        L.d("UsbAudio", " init system recorder ")
    }

    override fun onStop(): Int {
        if (captureType == CAPTURER_UAC) {
            // Only a release result of 0 counts as success, and a null uacAudio gives ret null and
            // -1. The resampler and callback are released either way, so the next start needs
            // onPrepare again.
            val ret = uacAudio?.release()
            audioResampler.release()
            uacAudio = null
            callback = null
            L.d("UsbAudio", " uac release ： ret :   " + ret + "  ")
            if (ret != null && ret == 0) {
                return 0
            } else {
                return -1
            }

        } else if (captureType == CAPTURER_RECORDER) {
            L.d("UsbAudio", " stop system recorder ")
            recorder?.stopRecording()
            return 0
        } else {
            return -1
        }

    }

    /*
    收到uac的回调后重采样 采样率 通道数
     */
    var lastPts = -1L
    private fun processUacData(data: ByteArray?) {
        if (data == null) return
        // Frames of 100 bytes or fewer, and any frame arriving before initialization, are dropped.
        if (data.size <= 100) return
        if (state == IAudioSource.AudioSourceState.STATE_UNINITIALIZED) return

        // shr 2 divides the byte count by 4, so a 1764-byte frame gives 441.
        val inSampleNum =
            data.size shr 2
        audioResampler.setInSampleNum(inSampleNum)
        // The resampler is configured once, from the first frame's size, and later frames only
        // update inSampleNum. The output channel count comes from mParam, which must be non-null.
        if (!audioResampler.isInitialized()) {
            audioResampler.config(
                outChanelNum = mParam?.channels!!,
                inChanelNum = USB_CHENNEL_COUNT,
                inSampleNum = inSampleNum,
                detType = 1,
                bitPerSample = 3,
                sampleRate = USB_SAMPLE_RATE
            )
        }
        if (originBuffer == null) originBuffer = ByteBuffer.allocateDirect(data.size)
        // A frame of a different size replaces the direct buffer, while equal sizes reuse it. The
        // rewind after convert resets the position to 0 with the limit still at the frame size, so
        // the next put fills it from the start.
        if (originBuffer!!.limit() != data.size) {
            originBuffer?.clear()
            originBuffer = ByteBuffer.allocateDirect(data.size)
        }
        val inBuf = originBuffer!!
        inBuf.put(data)
        inBuf.flip()
        val ret = audioResampler.convert(inBuf, inBuf.limit())
        originBuffer?.rewind()
        if (ret == null) {
            L.e("USBAUDIO", " uac audio : audioResampler?.convert return null . ")
            return
        }

        var packet: ShareableByteBuffer? = null
        // The allocator is re-initialized whenever the converted size changes. With no allocator,
        // a fresh direct buffer is filled and sent as AudioData instead of a pooled AudioPacket.
        if (alloctor == null || alloctor.allocateSize != ret.size) {
            alloctor?.initAllocate(ret.size)
        }
        packet = alloctor?.allocate()
        val buffer: ByteBuffer = packet?.getData(true) ?: ByteBuffer.allocateDirect(ret.size)
        buffer.put(ret)
        buffer.flip()
        // The timestamp is wall-clock time at delivery, after resampling.
        val pts = System.currentTimeMillis()
        if (packet != null) {
            mListener?.onData(AudioPacket(stream, packet, raiseFactor, pts))
        } else {
            mListener?.onData(AudioData(stream, buffer, raiseFactor, pts))
        }
        val diff = System.currentTimeMillis() - lastPts
        lastPts =System.currentTimeMillis()
        L.d("UsbAudio", "uac recv usb frame len : " + ret.size + "   diff:  " + diff)
    }

    /**
     * Data arrives through the UAC callback, so the read hook does nothing.
     */
    override fun onDataRead(): Int {
        return 0
    }

    inner class UsbFrameCallback : IUacFrameCallback {
        override fun onFrame(data: ByteArray?) {
            processUacData(data)
        }

        /**
         * This falls back to the system recorder when UacAudio cannot match the USB device.
         */
        override fun onDeviceMatchFailed() {
            L.d("UsbAudio", "!!!   onDeviceMatchFailed")
            stopRecording()
            initSystemRecorder()
        }
    }
}
