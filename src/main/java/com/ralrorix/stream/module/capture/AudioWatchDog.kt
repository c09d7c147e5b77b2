/*
 * Runs a looper thread that detects gaps in captured audio and fills them with silence frames.
 * Producers call feed() to set foodFlag; every 200 ms doCheckFood clears the flag, or switches to
 * fill mode if it was not set. In fill mode doFillEmpty hands a 2048-byte Stream.EMPTY packet to
 * the listener every DURATION_FILL_EMPTY_FRAME ms, until a feed returns the thread to checking.
 * Messages sent before the looper is ready are stored and replayed in onLooperPrepared. release
 * posts MSG_RELEASE, which quits the thread.
 */
package com.ralrorix.stream.module.capture

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.ralrorix.stream.IAllocator
import com.ralrorix.stream.Stream
import com.ralrorix.stream.capture.AudioPacket
import com.ralrorix.stream.capture.ICaptureListener
import com.ralrorix.stream.utils.L

class AudioWatchDog(private val listener: ICaptureListener, val allocator: IAllocator) : HandlerThread("AudioWatchdogThread") {


    /**
     * A stored request; only what and delay are read when it is replayed.
     */
    inner class RequestMessage(var what: Int, var arg1: Int, var delay: Long, var obj: Any?);


    private val TAG: String = "AudioWatchdog"
    private val MSG_CHECK_FOOD = 1
    private val MSG_FILL_EMPTY = 2
    private val MSG_RELEASE = 3

    private var handler: Handler? = null
    val AUDIO_SAMPLE_RATE = 44100                         //  若录制场景或类型发生改变，请同步修改此参数
    private val DURATION_CHECK_FOOD = 200L                        //  两次检查间距的时间间隔，若时间内没有获取到数据则填充空包

    /**
     * Volatile, because the public methods write it from caller threads and isFillingEmpty can
     * read it on any thread.
     */
    @Volatile
    private var state = MSG_CHECK_FOOD // default to check

    val sampleNum = 1024
    /**
     * Equals sampleNum times two bytes.
     */
    val sampleBufferSize = 2048                           //  空帧大小

    @Volatile
    private var foodFlag = false

    //  每个空帧对应的时长（毫秒）
    private val DURATION_FILL_EMPTY_FRAME: Long = (sampleNum * 1000 / AUDIO_SAMPLE_RATE).toLong()
    /**
     * Filled by sendMessage and sendMessageDelayed while handler is null, then replayed once the
     * looper is prepared.
     */
    private val requestsBeforePrepare: ArrayList<RequestMessage> = ArrayList<RequestMessage>()

    private var isDebug = true

    private fun Log(tag: String, msg: String) {
        if (!isDebug) return
        L.d(tag, msg)
    }

    override fun onLooperPrepared() {
        super.onLooperPrepared()
        // Messages are dispatched only after this handler exists; until then every send is
        // deferred.
        handler = object : Handler(looper) {
            override fun handleMessage(msg: Message?) {
                super.handleMessage(msg)
                when (msg?.what) {
                    MSG_CHECK_FOOD -> {
                        doCheckFood()
                    }
                    MSG_FILL_EMPTY -> {
                        doFillEmpty()

                    }

                    MSG_RELEASE -> {
                        doQuitLogic()
                    }
                }
            }
        }
        // Starts checking here only if nothing was queued; otherwise the stored requests, for
        // example from startWork, start the cycle.
        if (state == MSG_CHECK_FOOD && requestsBeforePrepare.isEmpty()) {
            startCheck()
        }
        for (message in requestsBeforePrepare) {
            if (message.delay > 0) {
                sendMessageDelayed(message.what, message.delay)
            } else {
                sendMessage(message.what)
            }
        }
    }

    /**
     * Sets the flag only; the next check or fill tick reads it.
     */
    fun feed() {
        foodFlag = true
    }

    fun isFillingEmpty(): Boolean {
        return state == MSG_FILL_EMPTY
    }

    /**
     * Synchronized 关键字修饰的方法，是互斥的。
     *
     * 同步执行，并非并发执行
     */

    @Synchronized
    fun startWork() {
        // A thread can be started once, so later calls only restart checking.
        if (!isAlive) {
            start()
        }
        startCheck()
    }

    @Synchronized
    fun startCheck() {
        state = MSG_CHECK_FOOD
        // Both message kinds are removed before posting, so only one timer chain runs at a time.
        handler?.removeMessages(MSG_CHECK_FOOD)
        handler?.removeMessages(MSG_FILL_EMPTY)
        sendMessageDelayed(MSG_CHECK_FOOD, DURATION_CHECK_FOOD)
        Log(TAG, "### --->  start check .")
    }

    @Synchronized
    fun startFillEmpty() {
        state = MSG_FILL_EMPTY
        // Cleared so an old feed does not end fill mode at once.
        foodFlag = false
        handler?.removeMessages(MSG_CHECK_FOOD)
        handler?.removeMessages(MSG_FILL_EMPTY)
        sendMessage(MSG_FILL_EMPTY)
        Log(TAG, "### --->  start fill empty .")
    }

    @Synchronized
    fun stopFillEmpty() {
        state = MSG_CHECK_FOOD
        feed()
        handler?.removeMessages(MSG_FILL_EMPTY)
        handler?.removeMessages(MSG_CHECK_FOOD)
        sendMessage(MSG_CHECK_FOOD)
        Log(TAG, "### --->  stop fill empty .")
    }

    @Synchronized
    fun release() {
        state = MSG_RELEASE
        // Any pending work is dropped before the quit request. With no handler yet, the request is
        // deferred.
        handler?.removeCallbacksAndMessages(null)
        sendMessage(MSG_RELEASE)
    }

    private fun doQuitLogic() {
        Log(TAG, "MSG_STATUS_QUIT ")
        handler?.removeCallbacksAndMessages(null)
        // After this, handler is null, so later sends only land in requestsBeforePrepare.
        quitSafely()
        handler = null
    }

    /**
     * 填充空包
     */
    private fun doFillEmpty() {
        if (!foodFlag) {
            // The allocator is reinitialized whenever its size is not the silence frame size.
            if (allocator.allocateSize != sampleBufferSize) {
                allocator.initAllocate(sampleBufferSize)
            }
            // When allocate returns null, nothing is sent and no next tick is scheduled.
            allocator.allocate()?.let { buffer ->
                val data = buffer.getData(true)
                //  这里只填充ByteBuffer自带的Byte数组
                data.rewind();
                // The packet covers the full 2048 bytes from position zero.
                data.limit(sampleBufferSize)
                //  数据部分默认为空
                var packet = AudioPacket(
                    Stream.EMPTY,
                    buffer,
                    0.0f,
                    System.currentTimeMillis()
                )
                // The listener receives the buffer along with the packet.
                listener.onData(packet)
                sendMessageDelayed(MSG_FILL_EMPTY, DURATION_FILL_EMPTY_FRAME)
            }
        } else {
            stopFillEmpty()
        }

    }

    private fun doCheckFood() {
        if (foodFlag) {
            foodFlag = false
            sendMessageDelayed(MSG_CHECK_FOOD, DURATION_CHECK_FOOD)
        } else {
            // No feed arrived during the last 200 ms, so silence filling starts.
            startFillEmpty()
        }
    }

    private fun sendMessage(what: Int) {
        if (handler == null) {
            // Held until onLooperPrepared replays it.
            requestsBeforePrepare.add(RequestMessage(what, 0, 0, null));
        } else {
            handler?.sendMessage(handler!!.obtainMessage(what, 0, 0, null))
        }
    }

    private fun sendMessageDelayed(what: Int, delay: Long) {
        if (handler == null) {
            requestsBeforePrepare.add(RequestMessage(what, 0, delay, null));
        } else {
            handler?.sendMessageDelayed(handler!!.obtainMessage(what, 0, 0, null), delay)
        }
    }

}
