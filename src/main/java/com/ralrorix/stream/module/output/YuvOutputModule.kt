/*
 * Paces frames from an RGB-to-YUV converter and passes them to the router as NV21 output. The
 * converter takes buffers from a pool through the listener and reports each finished frame, which
 * is reposted as MSG_RECEIVE. receiveBuffer stamps the frame with running timing totals, queues it
 * and schedules a delayed MSG_SEND, and sendBuffer then sends a queued frame. startOutput must run
 * first to set up the converter, surface request and pool; stopOutput releases queued frames and
 * tears them down.
 */
package com.ralrorix.stream.module.output

import android.os.SystemClock

import com.ralrorix.stream.OutputConfig
import com.ralrorix.stream.buffer.ByteBufferAllocator
import com.ralrorix.stream.buffer.ShareableByteBuffer
import com.ralrorix.stream.buffer.SynchronizedPool
import com.ralrorix.stream.component.convert.ConvertShareDataWithTimestamp
import com.ralrorix.stream.component.convert.OnConvertOutputListener2
import com.ralrorix.stream.component.convert.RGBToYUVConverter
import com.ralrorix.stream.message.IMessageRouter
import com.ralrorix.stream.model.EncodeSurfaceParam
import com.ralrorix.stream.model.OutputModel
import com.ralrorix.stream.module.BaseModule
import com.ralrorix.yunxibus.Subscribe

class YuvOutputModule(router: IMessageRouter) : BaseModule(router, "yuv_output") {
    companion object {
        /**
         * Shared by all instances; each BufferWithDiff takes the next value, and startOutput
         * resets it to 0.
         */
        var ID: Int = 0
    }

    /**
     * diff is the wall-clock gap in milliseconds since the previous frame, 0 for the first frame
     * after start.
     */
    inner class BufferWithDiff(
        val buffer: ShareableByteBuffer,
        val diff: Int
    ) {
        var receiveDiff: Int = 0
        /**
         * sendDelay and sendOffset are running totals of timestamp gaps and arrival gaps; their
         * difference sets the send delay.
         */
        var sendDelay: Long = 0
        var sendOffset: Long = 0
        var expectSendTime: Long = 0
        val id: Int = ID++
    }

    private val receiveQueue = ArrayList<BufferWithDiff>(5)
    private val sendQueue = ArrayList<BufferWithDiff>(5)

    private val MSG_RECEIVE = 0
    private val MSG_SEND = 1
    /**
     * Zero makes the next frame restart both running totals.
     */
    private var lastReceiveTime: Long = 0
    private var lastSendTime: Long = 0
    private var lastRealTimestamp = 0L
    private var sendNowTime = 0L
    /**
     * Starting at 4 selects the per-frame branch in receiveBuffer, and the increment there skips
     * the values 3 and 4.
     */
    private var firstFillCount = 4

    private var mConfig: OutputConfig? = null
    private var pool: SynchronizedPool<ShareableByteBuffer>? = null
    private var rgbToYUVConverter: RGBToYUVConverter? = null
    private var stopOutput = false
    private var hasDelayBuffer = false
    private var sendDelayCount: Long = 0
    private var sendOffsetCount: Long = 0

    private val listener = object : OnConvertOutputListener2 {
        override fun onConverted(
            data: ConvertShareDataWithTimestamp,
            type: OutputConfig.OutputType
        ) {
            // Frames arriving after stop are released so their pool buffers come back.
            if (stopOutput) {
                data.data.release()
                return
            }

            sendMessageInternal(MSG_RECEIVE, data)

        }

        // Returns null while stopped, or when there is no pool or it yields no buffer.
        override fun allocOneFrame(timestamp: Long): ConvertShareDataWithTimestamp? {
            if (stopOutput) {
                return null
            }
            val buffer = pool?.allocate()
            return if (buffer != null) {
                ConvertShareDataWithTimestamp(buffer, timestamp)
            } else null
        }
    }


    @Subscribe
    fun startOutput(args: OutputConfig): Int {
        this.mConfig = args
        ID = 0
        lastReceiveTime = 0
        return startYuvOutput()
    }

    @Subscribe
    fun stopOutput(): Int {
        mConfig = null
        hasDelayBuffer = false
        // Queued frames are released before stopYuvOutput releases the pool; a MSG_RECEIVE handled
        // after the flag is set releases its own frame.
        sendQueue.forEach { it.buffer.release() }
        sendQueue.clear()
        receiveQueue.forEach { it.buffer.release() }
        receiveQueue.clear()
        handler?.removeMessages(MSG_SEND)
        return stopYuvOutput()
    }

    private fun receiveBuffer(data: ConvertShareDataWithTimestamp) {
        val now = System.currentTimeMillis()
        val buffer = if (lastReceiveTime == 0L) {
            BufferWithDiff(data.data, 0)
        } else {
            BufferWithDiff(data.data, (now - lastReceiveTime).toInt()).apply {
                // Dividing by 1,000,000 treats timestamps as nanoseconds and gives milliseconds,
                // matching diff.
                val realdiff = (data.timestamp - lastRealTimestamp) / 1000000
                receiveDiff = realdiff.toInt()
                // Example: frames stamped 33 ms apart arriving 20 ms apart give sendDelay 66 and
                // sendOffset 40 on the third frame.
                sendDelay = sendDelayCount + receiveDiff
                if (firstFillCount == 4) {
                    sendOffset = (sendOffsetCount + this.diff)
                }
            }
        }
        // For the first frame both are 0, which restarts the sums.
        sendDelayCount = buffer.sendDelay
        sendOffsetCount = buffer.sendOffset
        log("receive buffer diff $sendDelayCount   $sendOffsetCount")
        lastReceiveTime = now
        lastRealTimestamp = data.timestamp
        receiveQueue.add(buffer)
        if (firstFillCount != 4 && firstFillCount != 3) {
            firstFillCount++
        }
        if (firstFillCount == 3) { // send all buffer
            val buffer1 = receiveQueue.removeAt(0).apply { expectSendTime = sendDelay + now }
            val buffer2 = receiveQueue.removeAt(1).apply { expectSendTime = sendDelay + now }
            val buffer3 = receiveQueue.removeAt(2).apply { expectSendTime = sendDelay + now }
            sendQueue.add(buffer1)
            sendQueue.add(buffer2)
            sendQueue.add(buffer3)
            sendMessageDelayInternal(MSG_SEND, buffer1.sendDelay)
            sendMessageDelayInternal(MSG_SEND, buffer2.sendDelay)
            sendMessageDelayInternal(MSG_SEND, buffer3.sendDelay)
            firstFillCount++
        } else if (firstFillCount == 4) {
            val buffer = receiveQueue.removeAt(0)
            sendQueue.add(buffer)
            // d is how far stream time has run ahead of arrival time; 66 − 40 gives a 26 ms wait,
            // and late frames give a negative d.
            val d = buffer.sendDelay - buffer.sendOffset
            log("next send buffer $d   ")
            // out-of-range delays are sent immediately
            val sendtime = if (d < 0 || d > 500) 0L else d
            buffer.expectSendTime = System.currentTimeMillis() + sendtime
            sendMessageDelayInternal(MSG_SEND, sendtime)
        } else {
            log("send buffer failed....... $firstFillCount  ")
        }
    }

    private fun sendBuffer() {
        // A MSG_SEND does not carry its frame; each one sends the oldest queued frame, so messages
        // outliving a dropped frame return here.
        if(sendQueue.size == 0) return
        val now = System.currentTimeMillis()
        val removeSets = ArrayList<BufferWithDiff>()
        // too many pending frames: drop all but the newest one
        if (sendQueue.size > 3) {
            // With 5 queued, indices 0 to 3 are released and only the newest is sent.
            for (i in 0..sendQueue.size - 2) {
                removeSets.add(sendQueue[i])
            }
            sendQueue.removeAll(removeSets)
            removeSets.forEach { it.buffer.release() }
        }
        if(sendQueue.isEmpty()){
            return
        }
        val buffer = sendQueue.removeAt(0)
        sendNowTime = SystemClock.uptimeMillis()
        val realdiff = now - lastSendTime
        log("send one frame ${sendQueue.size}  ${receiveQueue.size}  realdiff $realdiff")
        lastSendTime = now
        // The buffer is not released here after it is handed out.
        sendMessageOutside("onOutputDataCallback", OutputModel(OutputConfig.OutputType.YUV_NV21, buffer.buffer))
    }


    override fun handleModuleInternalMesssage(msg: IMessageRouter.InternalMessage) {
        when (msg.what) {
            MSG_RECEIVE -> {
                val data = msg.args as ConvertShareDataWithTimestamp
                if (stopOutput) data.data.release() else receiveBuffer(data)
            }
            MSG_SEND -> {
                sendBuffer()
            }
        }
    }

    private fun startYuvOutput(): Int {
        return if (mConfig != null) {
            if (rgbToYUVConverter == null) {
                // Created once with the module's handler and reused by later starts; with no
                // handler, start returns -1 before any setup.
                rgbToYUVConverter = RGBToYUVConverter((handler ?: return -1), listener)
            }
            rgbToYUVConverter?.initConvert(mConfig!!.width, mConfig!!.height)
            val surface = rgbToYUVConverter?.getSurface()!!
            val param = EncodeSurfaceParam(surface, mConfig!!.sceneId, mConfig!!.fps)
            val width = mConfig!!.width
            val height = mConfig!!.height
            // 90 and 270 swap width and height; 0 and 180 keep them.
            when (mConfig!!.rotation) {
                0 -> {
                    param.width = width
                    param.height = height
                }
                90 -> {
                    param.width = height
                    param.height = width
                }
                180 -> {
                    param.width = width
                    param.height = height
                }
                270 -> {
                    param.width = height
                    param.height = width
                }
            }
            param.rotation = mConfig!!.rotation
            param.convertToYuv = false
            sendMessageWithCallbackOutside("requestStartOutput", object :
                IMessageRouter.MessageCallback {
                override fun onResult(result: Any?) {
                    // A false reply posts stopOutput, undoing this start.
                    if (!(result as Boolean)) {
                        handler?.post {
                            stopOutput()
                        }
                    }
                }
            }, param)
            // Y plane plus interleaved VU at half its size; 1280×720 gives 921600 + 460800 =
            // 1382400 bytes.
            val size = param.width * param.height * 3 / 2
            pool = SynchronizedPool(ByteBufferAllocator(size, true))
            // Cleared only after the new pool is assigned, so allocOneFrame never draws from a
            // released pool.
            stopOutput = false
            0
        } else -1
    }

    private fun stopYuvOutput(): Int {
        // Set first so converter callbacks during teardown release their frames.
        stopOutput = true
        getRouter().sendMessageSync(IMessageRouter.EventMessage("requestStopOutput", getId(), null))
        rgbToYUVConverter?.release()
        pool?.release()
        return 0
    }


}
