/*
 * Captures audio from a USB audio class device, resamples each frame and hands it to mListener.
 * onPrepare creates UacAudio once and initializes the resampler. onStart starts the device if it
 * is not alive and registers a fresh UsbFrameCallback, and it needs onPrepare first because it
 * dereferences uacAudio with !!. onStop releases both and clears uacAudio, so the next onPrepare
 * builds a new one.
 */
package com.ralrorix.stream.capture

import android.util.Log

import com.ralrorix.stream.IAllocator
import com.ralrorix.stream.L
import com.ralrorix.stream.Resampler
import com.ralrorix.stream.Stream
import com.ralrorix.stream.buffer.ShareableByteBuffer

import java.nio.ByteBuffer

import tv.ralrorix.usbaudio.IUacFrameCallback
import tv.ralrorix.usbaudio.UacAudio

class CustomUsbAudioSource(stream: Stream, val audioResampler: Resampler, alloctor: IAllocator?) : BaseAudioSource(stream, alloctor) {
    var uacAudio: UacAudio? = null
    private val USB_SAMPLE_RATE = 44100
    private val USB_CHENNEL_COUNT = 2
    private var callback: IUacFrameCallback? = null
    var count = 0
    private var originBuffer: ByteBuffer? = null
    override fun onPrepare(param: AudioParam): Int {
        if (uacAudio == null) {
            uacAudio = UacAudio(param.context!!)
        }
        audioResampler.initialize()
        return 0
    }

    override fun onStart(): Int {
        if (uacAudio!!.isAlive) {
        } else {
            uacAudio?.start()
        }
        callback = UsbFrameCallback()
        uacAudio?.startStream(callback)
        return 0
    }

    override fun onStop(): Int {
        var ret = uacAudio?.release()
        audioResampler.release()
        uacAudio = null
        callback = null
        Log.d("UsbAudio", " uac release ： ret :   " + ret + "  ")
        // The result is 0 only when release reported 0. A null result, which happens when uacAudio
        // was already null, gives -1.
        return if (ret != null && ret.toInt() == 0) {
            0
        } else {
            -1
        }
    }

    override fun onDataRead(): Int {
        return 0
    }

    private fun processUacData(data: ByteArray?) {
        if (data == null) return
        // Frames of 100 bytes or fewer are dropped, as are frames that arrive while the source is
        // uninitialized.
        if (data.size <= 100) {
            return
        }
        if (state == IAudioSource.AudioSourceState.STATE_UNINITIALIZED) {
            return
        }
        var s = data.size
        // Shifting right by two divides the byte count by four, so a 4096-byte frame gives 1024
        // input samples.
        s = s shr 2
        audioResampler.setInSampleNum(s)
        if (!audioResampler.isInitialized()) {
            audioResampler.config(mParam!!.channels, USB_CHENNEL_COUNT,s,1,3,USB_SAMPLE_RATE)
        }
        if (null == originBuffer) {
            originBuffer = ByteBuffer.allocateDirect(data.size)
        }
        // The direct buffer is reused while frames keep the same size. A frame of a new size gets
        // a newly allocated buffer.
        if (originBuffer!!.limit() == data.size) {
            originBuffer!!.put(data)
        } else {
            originBuffer!!.clear()
            originBuffer = ByteBuffer.allocateDirect(data.size)
            originBuffer!!.put(data)
        }
        originBuffer!!.flip()

        val output = audioResampler.convert(originBuffer!!, originBuffer!!.limit())
        // Rewind keeps the limit at the frame size. The next frame of equal size then passes the
        // limit check and is written from position 0.
        originBuffer?.rewind()
        if (null == output) {
            L.e("USBAUDIO", " uac audio : audioResampler?.convert return null . ")
            return
        }
        // The allocator is reinitialized whenever the resampled size changes, so pooled buffers
        // match the output length.
        if (alloctor?.getAllocateSize() != output.size) {
            alloctor?.initAllocate(output.size)
        }
        val buffer: ShareableByteBuffer? = alloctor?.allocate()
        var bytebuffer = buffer?.getData(true)
        if (null == bytebuffer) {
            bytebuffer = ByteBuffer.allocateDirect(output.size)
        }
        bytebuffer.put(output)
        bytebuffer.flip()
        var ts = System.currentTimeMillis()
        // When a pooled buffer was obtained, the listener gets an AudioPacket. When the allocator
        // is absent or returned no buffer, it gets an AudioData wrapping a fresh direct buffer.
        if (buffer != null) {
            if (mListener != null) {
                mListener!!.onData(AudioPacket(stream, buffer, raiseFactor, ts))
            }
        } else {
            if (mListener != null) {
                mListener!!.onData(AudioData(stream, bytebuffer, raiseFactor, ts))
            }
        }
        // diff is the gap since the previous frame. It is logged only on every 50th frame, after
        // which count resets.
        var diff = System.currentTimeMillis() - lastPts
        lastPts = System.currentTimeMillis()
        count++
        if (count >= 50) {
            Log.d("UsbAudio", "recv usb frame len : " + output.size + "   diff:  " + diff)
            count = 0
        }
    }

    var lastPts: Long = -1

    inner class UsbFrameCallback : IUacFrameCallback {
        override fun onFrame(data: ByteArray?) {
            processUacData(data)
        }

        /**
         * Stops capture and reports error code -3 together with the current parameters.
         */
        override fun onDeviceMatchFailed() {
            Log.d("UsbAudio", "!!!   onDeviceMatchFailed")
            this@CustomUsbAudioSource.stopRecording()
            if (null != mErrorListener) {
                mErrorListener!!.onError(-3, mParam)
            }
        }
    }
}
