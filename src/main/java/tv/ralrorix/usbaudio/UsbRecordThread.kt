/*
 * Records mono 16-bit PCM at 44100 Hz with AudioRecord on its own looper thread and hands each
 * chunk read to callback.onFrame as a direct ByteBuffer. Callers drive it through messages.
 * startThreadAndRecord starts the thread, waits on mInitFence until the handler exists, then posts
 * START. START opens the recorder and posts RUNNING, which runs the read loop; STOP releases the
 * recorder and QUIT ends the looper. The volatile fields state and readingFlag carry requests from
 * caller threads into the looper thread.
 */
package tv.ralrorix.usbaudio

import android.media.AudioFormat
import android.media.AudioRecord
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.util.Log
import java.nio.ByteBuffer

class UsbRecordThread(val callback: IRecorderFrameCallback) : HandlerThread("UsbRecordThread") {
    private val USB_SAMPLE_RATE = 44100
    private val USB_CHENNEL_COUNT = 1
    private val AUDIO_CHINNELS = AudioFormat.CHANNEL_IN_MONO//单声道
    private val AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT
    private final val TAG = "UsbAudio"
    @Volatile
    private var readingFlag = false
    //用于录制音频
    private var audioRecord: AudioRecord? = null
    //录制音频源
    private var AUDIO_SOURCE: Int = 0
    private var handler: Handler? = null

    private val MSG_STATUS_RUNNING = 1
    private val MSG_STATUS_STOP = 2
    private var MSG_STATUS_INITIALIZED = 0
    private val MSG_STATUS_UNINITIALIZED = -1
    private val MSG_STATUS_START = 3
    private val MSG_STATUS_QUIT = 4
    private var recordBufSize = 0
    private val mInitFence = Object()
    @Volatile
    private var state = MSG_STATUS_UNINITIALIZED

    override fun onLooperPrepared() {
        super.onLooperPrepared()
        handler = object : Handler(looper) {
            override fun handleMessage(msg: Message?) {
                super.handleMessage(msg)
                // Starts capture and queues the read loop only if the recorder actually entered
                // the recording state.
                if (msg?.what == MSG_STATUS_START) {
                    startRecord()
                    if (audioRecord?.recordingState == AudioRecord.RECORDSTATE_RECORDING) {
                        sendRunningMesssage()
                    }
                } else if (msg?.what == MSG_STATUS_RUNNING) {
                    // If a stop was requested after the start message was sent, state is no longer
                    // RUNNING, and the loop below exits at once.
                    readingFlag = true
                    if (state != MSG_STATUS_RUNNING) readingFlag = false
                    Log.d(TAG, " readAudioDataPersistence ")
                    // This loop blocks the looper, so STOP and QUIT messages are handled only
                    // after readingFlag is cleared from another thread.
                    readAudioDataPersistence()
                } else if (msg?.what == MSG_STATUS_STOP) {
                    readingFlag = false
                    stopRecord()
                    // Drops a queued read loop so it cannot start reading again on a released
                    // recorder.
                    removeMessages(MSG_STATUS_RUNNING)
                } else if (msg?.what == MSG_STATUS_QUIT) {
                    readingFlag = false
                    removeCallbacksAndMessages(null);
                    quitSafely()
                    Log.d(TAG, "MSG_STATUS_QUIT ")
                }
            }
        }
        // state is set and the fence notified only after handler is assigned; this pairs with the
        // wait in startThreadAndRecord.
        synchronized(mInitFence) {
            this.state = MSG_STATUS_INITIALIZED
            mInitFence.notify()
        }
    }

    private fun readAudioDataPersistence() {
        while (readingFlag) {
            // A fresh buffer per read lets the callback keep each frame. A negative read is an
            // error code and ends the loop, while zero just retries. For example, with
            // recordBufSize 3584 and 2048 bytes read, the callback gets a buffer limited to 2048.
            val buffer = ByteBuffer.allocateDirect(recordBufSize)
            if (audioRecord == null) return
            val read = audioRecord!!.read(buffer, buffer.capacity())
            if (read < 0) return
            if (read == 0) continue
            buffer.limit(read)
            callback.onFrame(buffer)
        }
    }

    /**
     * 开始录音
     */
    private fun startRecord() {
        if (audioRecord != null && audioRecord != null && audioRecord!!.state == AudioRecord.STATE_INITIALIZED) {
            audioRecord?.release()
            audioRecord = null
            Log.d(TAG, " start : XXX  audio record != null ")
        }
        recordBufSize = AudioRecord.getMinBufferSize(USB_SAMPLE_RATE,
                AUDIO_CHINNELS, AUDIO_ENCODING)
        audioRecord = AudioRecord(AUDIO_SOURCE, USB_SAMPLE_RATE,
                AUDIO_CHINNELS, AUDIO_ENCODING, recordBufSize)
        try {
            audioRecord?.startRecording()
        } catch (e: IllegalStateException) {
            Log.d(TAG, "IllegalStateException : " + e.toString())
            e.printStackTrace()
        }
    }

    /**
     * 停止录音
     */
    private fun stopRecord() {
        try {
            if (audioRecord != null && audioRecord!!.state == AudioRecord.STATE_INITIALIZED) {
                audioRecord?.release()
            }
        } catch (e: IllegalStateException) {
            Log.d(TAG, "IllegalStateException : " + e.toString())
            e.printStackTrace()
        }
        audioRecord = null
    }

    fun sendStartMessage() {
        Log.d(TAG, "sendStartMessage")
        // Proceeds only when state is not RUNNING, UNINITIALIZED or QUIT, such as INITIALIZED set
        // by onLooperPrepared or STOP set by sendStopMessage.
        if (state == MSG_STATUS_RUNNING || state == MSG_STATUS_UNINITIALIZED || state == MSG_STATUS_QUIT) {
            Log.d(TAG, "sendStartMessage : thread is not ready , return")
            return
        }
        state = MSG_STATUS_RUNNING
        if (handler != null) {
            handler?.sendMessageDelayed(handler?.obtainMessage(MSG_STATUS_START), 10)
        }
    }

    fun sendStopMessage() {
        Log.d(TAG, "sendStopMessage")
        state = MSG_STATUS_STOP
        readingFlag = false
        if (handler != null) {
            handler?.sendMessage(handler?.obtainMessage(MSG_STATUS_STOP))
        }
    }

    fun startThreadAndRecord() {
        state = MSG_STATUS_RUNNING
        Log.d(TAG, "startThreadAndRecord : start")
        if (!isAlive) {
            start()
        }
        try {
            synchronized(mInitFence) {
                // Waits until onLooperPrepared has created the handler; an interrupt here is
                // swallowed.
                while (handler == null) mInitFence.wait()
            }
        } catch (e: Exception) {
        }
        Log.d(TAG, "startThreadAndRecord :notifyed .")
        sendStartMessage()
    }

    private fun sendRunningMesssage() {
        if (handler != null) {
            handler?.sendMessage(handler?.obtainMessage(MSG_STATUS_RUNNING))
        }
    }

    private fun sendQuitMesssage() {
        readingFlag = false
        if (handler != null) {
            handler?.sendMessage(handler?.obtainMessage(MSG_STATUS_QUIT))
        }
    }

    fun release() {
        // Stop is queued before quit, so the recorder is released before the looper clears its
        // messages and exits.
        sendStopMessage()
        state = MSG_STATUS_QUIT
        sendQuitMesssage()
    }
}
