/*
 * Forwards encoded AAC and H.264 packets to an RTMP server. onSourceAvailable queues audio and
 * video packets in separate bounded queues and keeps the latest codec config (CSD) packets. Once a
 * PublishConfig and both CSDs exist, the module thread asks the RtmpSendHandler thread to prepare.
 * That thread initializes and connects a streamer, then loops in doPublish, taking packets from
 * both queues and sending them in pts order; a failed send leads to a stop, a new prepare and a
 * resend of the CSDs. Status travels back as internal messages to the module thread, which
 * forwards them outside, while a self-rescheduling 500 ms check drops queued frames and reports
 * traffic.
 */
package com.ralrorix.stream.module.publish

import android.os.Handler
import android.os.HandlerThread
import android.os.Message

import com.ralrorix.stream.PublishConfig
import com.ralrorix.stream.camera.RalrorixCamera
import com.ralrorix.stream.ffmpeg.FFmpegStreamer
import com.ralrorix.stream.ffmpeg.LivePublish
import com.ralrorix.stream.ffmpeg.RtmpStreamer
import com.ralrorix.stream.message.IMessageRouter
import com.ralrorix.stream.model.MediaPacket
import com.ralrorix.stream.model.PublishMsg
import com.ralrorix.stream.model.PublishTraffic
import com.ralrorix.stream.module.BaseModule
import com.ralrorix.stream.module.publish.rtmp.DropFrameCal
import com.ralrorix.stream.module.publish.rtmp.Statistic
import com.ralrorix.stream.utils.L
import com.ralrorix.yunxibus.Subscribe

import java.util.concurrent.LinkedBlockingQueue

class RtmpPublishModule(router: IMessageRouter) : BaseModule(router, "RtmpPublish") {

    /**
     * Owns the streamer and all connection state. Every do* method runs on this thread's looper,
     * while the send* methods are called from other threads and mostly just post messages.
     */
    inner class RtmpSendHandler : HandlerThread("RtmpSendHandler") {

        private val MSG_STOP_PUBLISH = 1
        private val MSG_PUBLISH = 2
        private val MSG_SHUTDOWN = 3
        private val MSG_RESET = 4
        private val MSG_RECONNECT = 5

        /**
         * Long.MAX_VALUE means no window is open: now minus it is negative, so it is always below
         * CONNTCT_RETRY_INTERVAL and retries are unlimited.
         */
        private var prepareStartTimestamp = Long.MAX_VALUE //重连的时间戳

        /**
         * 5 * 60 * 1000 = 300000 ms: how long after sendPreparePublish doPrepare keeps retrying
         * the connect.
         */
        private val CONNTCT_RETRY_INTERVAL = 5 * 60 * 1000

        private var streamer: LivePublish? = null

        // Getter renamed so it does not clash with Thread.getState()
        var state = STATE_UNINITIALIZED
            @JvmName("getState_2") get

        /**
         * One-packet lookahead per stream, so doPublish can compare audio and video pts before
         * choosing which to send.
         */
        private var prepareAudioPacket: MediaPacket? = null
        private var prepareVideoPacket: MediaPacket? = null

        /**
         * CSD packets to send ahead of queued packets after each connect or reset; doPublish
         * consumes each one once.
         */
        private var publishAudioCsd: MediaPacket? = null
        private var publishVideoCsd: MediaPacket? = null

        /**
         * Set by a successful connect and cleared by doStop; keeps the doPublish loop running.
         */
        private var publishFlag = false

        private var mReady = false

        /**
         * Guards mReady so waitUntilReady can block until internalHandler exists.
         */
        private val mStartLock = Object()

        private var internalHandler: Handler? = null

        var MSG_PREPARE_PUBLISH = 0

        var mPublishConfig: PublishConfig? = null

        override fun onLooperPrepared() {
            super.onLooperPrepared()
            internalHandler = object : Handler(looper) {
                override fun handleMessage(msg: Message?) {
                    super.handleMessage(msg)
                    when (msg!!.what) {
                        MSG_PREPARE_PUBLISH -> {
                            mPublishConfig = msg.obj as PublishConfig
                            doPrepare()
                        }
                        MSG_RECONNECT -> {
                            doPrepare((msg.obj as Boolean))
                        }
                        MSG_STOP_PUBLISH -> {
                            doStop()
                        }

                        MSG_PUBLISH -> {
                            doPublish()
                        }
                        MSG_SHUTDOWN -> {
                            doShutdown()
                        }
                        // Posted by doPublish after a failed send: tear down, then prepare again
                        // with needPublish = true.
                        MSG_RESET -> {
                            doStop()
                            doPrepare(true)
                        }
                    }
                }
            }
            // Signals only after internalHandler is assigned, so callers of waitUntilReady never
            // post through a null handler.
            synchronized(mStartLock) {
                mReady = true
                mStartLock.notify()
            }
        }

        /**
         * Drops every pending message first, so no queued prepare or publish runs after the stop;
         * quitSafely then ends the looper.
         */
        fun doShutdown() {
            internalHandler?.removeCallbacksAndMessages(null)
            doStop()
            quitSafely()
        }

        /**
         * Runs on the looper and blocks in take() while a queue is empty. No other message, stop
         * included, is handled until this method returns.
         */
        fun doPublish() {

            // Guards against a second MSG_PUBLISH while the loop is already active.
            if (state == STATE_PUBLISHING) return
            var ret: Int?
            while (publishFlag) {
                // Returns at once unless a connect has reached STATE_CONNECTED, since the states
                // are compared by their numeric order.
                if (state < STATE_CONNECTED) {
                    return
                }
                state = STATE_PUBLISHING

                // A staged CSD takes priority over the queue, so the decoder configuration goes
                // out first.
                if (prepareAudioPacket == null) {
                    if (publishAudioCsd != null) {
                        prepareAudioPacket = publishAudioCsd
                        publishAudioCsd = null
                    } else {
                        prepareAudioPacket = mAudioQueue!!.take()
                        L.d("testPublish", "publish take one audio packet")
                    }
                    // A quit packet leaves the loop with the packet still held; doStop clears it
                    // later.
                    if (checkQuitPacket(prepareAudioPacket!!) == null) {
                        return
                    }
                }

                if (prepareVideoPacket == null) {
                    if (publishVideoCsd != null) {
                        prepareVideoPacket = publishVideoCsd
                        publishVideoCsd = null
                    } else {
                        prepareVideoPacket = mVideoQueue!!.take()
                        L.d("testPublish", "publish take one video packet")
                    }
                    if (checkQuitPacket(prepareVideoPacket!!) == null) {
                        return
                    }
                }
                val prepareAudioPTS = prepareAudioPacket!!.pts
                val prepareVideoPTS = prepareVideoPacket!!.pts

                val mediaPacket: MediaPacket
                // Worked example: audio pts 40 against video pts 33 sends the video packet and
                // keeps the audio one for the next round. Equal pts send audio first.
                if (prepareAudioPTS <= prepareVideoPTS) {
                    mediaPacket = prepareAudioPacket!!
                    prepareAudioPacket = null
                } else {
                    mediaPacket = prepareVideoPacket!!
                    prepareVideoPacket = null
                }
                ret = streamer?.send(convertPacket(mediaPacket))
                val isVideoFrame = mediaPacket.type == MediaPacket.VIDEO_H264

                log("rtmp publish one frame ${if (isVideoFrame) "video" else "audio"}")

                // Only a return of 0 counts as sent. The bits are added from the buffer's limit,
                // so 1500 bytes add 12000.
                if (ret != null && ret == 0) {
                    if (isVideoFrame) {
                        mVideoStatic.incsend()
                        mFPSStatistic.incFrames()
                    }
                    mBPSStatistic.addBits(mediaPacket.data!!.limit() * 8L)

                } else {
                    // Failure path: discard the lookahead, stage the current CSDs again and give
                    // them the failed packet's pts, so they go first after the reconnect.
                    prepareAudioPacket = null
                    prepareVideoPacket = null
                    publishAudioCsd = mAudioCsd
                    publishVideoCsd = mVideoCsd

                    publishVideoCsd?.pts = mediaPacket.pts
                    publishAudioCsd?.pts = mediaPacket.pts

                    dropFrameCal?.dropUntilVideo(mAudioQueue!!, mVideoQueue!!)
                    postState(PublishMsg.SUBTYPE_RECONNECT, 1)
                    // The reset runs only after this loop breaks and the method returns, because
                    // it shares this looper.
                    internalHandler?.sendMessage(internalHandler?.obtainMessage(MSG_RESET))

                    log("publish data timeout .......... ${mediaPacket.pts}   ${mAudioQueue?.size}  ${mVideoQueue?.size}   ")

                    break
                }
            }
            L.d("testPublish", "publish module sender  do publish end  $state")

        }

        /**
         * Clears the lookahead and any leftover quit packets even when nothing is connected, so
         * the next publish does not stop at once.
         */
        fun doStop() {
            prepareAudioPacket = null
            prepareVideoPacket = null
            mAudioQueue?.removeAll { it.cmd == MediaPacket.CMD_QUIT }
            mVideoQueue?.removeAll { it.cmd == MediaPacket.CMD_QUIT }

            if (state <= STATE_UNINITIALIZED) {
                return
            }
            // Pending prepare or publish messages would otherwise act on the streamer after it is
            // released.
            internalHandler?.removeMessages(MSG_PREPARE_PUBLISH)
            internalHandler?.removeMessages(MSG_PUBLISH)

            state = STATE_UNINITIALIZED

            publishFlag = false

            streamer!!.release()
        }

        /**
         * Creates a streamer if needed and tries one connect. On -1 it posts MSG_RECONNECT to
         * retry in 3 s; each retry reuses an initialized streamer.
         */
        fun doPrepare(needPublish: Boolean = false) {
            L.d("testPublish", "publish module sender  do prepare   $state")
            // A connected but idle streamer is released and rebuilt, so a reconnect always starts
            // from a fresh init.
            if (state == STATE_CONNECTED) {
                streamer?.release()
                state = STATE_UNINITIALIZED
            }
            if (state == STATE_UNINITIALIZED) {

                // Without a media config or audio parameters, prepare stops quietly with no retry
                // posted.
                val mediaConfig = mPublishConfig?.mediaConfig ?: return
                val audioParam = mediaConfig.audioParam ?: return

                // The streamer implementation is picked by RalrorixCamera.isSc66Business() on each
                // fresh init.
                streamer = if (RalrorixCamera.isSc66Business()) {
                    RtmpStreamer()
                } else {
                    FFmpegStreamer()
                }

                log("publish url   ${mPublishConfig!!.publishUrl}")

                val ret = streamer!!.init(mPublishConfig!!.publishUrl, mediaConfig.width, mediaConfig.height,
                        mediaConfig.fps.toFloat(), mediaConfig.videoBitrate.toInt(), audioParam.samplerate, audioParam.channels, mediaConfig.audioBitrate.toInt())
                if (ret == 0) {
                    state = STATE_INITIALIZED
                } else {
                    // A failed init leaves the state at UNINITIALIZED, so the connect below is
                    // skipped and treated as -1, which schedules a retry.
                    streamer!!.release()
                }
            }
            // While the window is open, connect is attempted. Other return values besides -1 and 0
            // post nothing, so no retry follows.
            if (System.currentTimeMillis() - prepareStartTimestamp < CONNTCT_RETRY_INTERVAL) {
                var ret = if (state == STATE_UNINITIALIZED) -1 else streamer!!.connect()
                when (ret) {
                    -1 -> {
                        postState(PublishMsg.SUBTYPE_RECONNECT)
                        internalHandler?.sendMessageDelayed(internalHandler?.obtainMessage(MSG_RECONNECT, needPublish), 3 * 1000)
                        log("rtmp retry connecting .    $state")

                    }
                    0 -> {
                        publishFlag = true
                        state = STATE_CONNECTED
                        // Closes the window, so reconnects after later send failures keep retrying
                        // with no time limit.
                        prepareStartTimestamp = Long.MAX_VALUE
                        publishAudioCsd = mAudioCsd
                        publishVideoCsd = mVideoCsd
                        internalHandler?.sendMessage(internalHandler?.obtainMessage(MSG_PUBLISH, needPublish))

                        postState(PublishMsg.SUBTYPE_CONNECTED)
                        log("rtmp connected .    $state")

                    }
                }
            } else {
                // Once the window has passed, a failure is reported once and no further retry is
                // posted.
                postState(PublishMsg.SUBTYPE_SEND_FAILED, 0)
            }
        }

        /**
         * The while loop also absorbs spurious wakeups; interrupts are ignored and the wait
         * resumes.
         */
        fun waitUntilReady() {
            synchronized(mStartLock) {
                while (!mReady) {
                    try {
                        mStartLock.wait()
                    } catch (ie: InterruptedException) { /* not expected */
                    }

                }
            }
        }

        /**
         * Called from the module thread; it opens the 5-minute retry window before the prepare
         * message is queued.
         */
        fun sendPreparePublish(config: PublishConfig) {
            prepareStartTimestamp = System.currentTimeMillis()
            //初始化状态
            postState(PublishMsg.SUBTYPE_CONNECTING)

            internalHandler?.sendMessage(internalHandler?.obtainMessage(MSG_PREPARE_PUBLISH, config))
        }

        /**
         * The queues are cleared and given one MediaPacket(-1) each, so a take() blocked in
         * doPublish gets an element and can reach checkQuitPacket.
         */
        fun sendStopPublish() {
            mAudioQueue!!.clear()
            mVideoQueue!!.clear()
            mAudioQueue!!.put(MediaPacket(-1))
            mVideoQueue!!.put(MediaPacket(-1))

            internalHandler?.removeMessages(MSG_PREPARE_PUBLISH)
            internalHandler?.removeMessages(MSG_PUBLISH)
            internalHandler?.sendMessage(internalHandler?.obtainMessage(MSG_STOP_PUBLISH))
        }

        /**
         * Pending work is dropped here as well, so the shutdown message is the next one handled.
         */
        fun sendShutDown() {
            internalHandler?.removeCallbacksAndMessages(null)
            internalHandler?.sendMessage(internalHandler?.obtainMessage(MSG_SHUTDOWN))
        }

        /**
         * Copies every field into the ffmpeg packet type; the final argument is always false.
         */
        private fun convertPacket(packet: MediaPacket): com.ralrorix.stream.ffmpeg.MediaPacket {
            return FFmpegStreamer.generatePacket(packet.type, packet.key, packet.data,
                    packet.mediaFormat, packet.dataInfo, packet.width, packet.height, packet.duration,
                     packet.pts, packet.dts, false)
        }

        private fun checkQuitPacket(packet: MediaPacket): MediaPacket? {
            if (packet.cmd == MediaPacket.CMD_QUIT) return null
            return packet
        }
    }

    /**
     * Ordered states: doPublish and doStop compare them numerically, so their order matters.
     */
    companion object {
        val STATE_UNINITIALIZED = 0
        val STATE_INITIALIZED = 1
        val STATE_CONNECTED = 2
        val STATE_PUBLISHING = 3
    }

    /**
     * Negative codes for this module's own internal messages.
     */
    private val INTERNAL_EVENT_STATE_CHANGED = -2
    private val INTERNAL_EVENT_CHECK_DROP_FRAME = -3

    private val INTERNAL_CHECK_COULD_PUBLISH = -122


    /**
     * Video queue capacity; the audio queue gets ten times as much (6000).
     */
    private val MAX_CAPACITY = 600
    private var mAudioQueue: LinkedBlockingQueue<MediaPacket>? = null
    private var mVideoQueue: LinkedBlockingQueue<MediaPacket>? = null

    private var mSendHandler: RtmpSendHandler? = null

    private val CHECK_DROP_INTERVAL = 500L //0.5 second
    /**
     * Counted in drop-check ticks: 5 ticks of 500 ms give a traffic report every 2.5 s.
     */
    private val CHECK_SEND_INTERVAL = 5 // 2.5s

    private var checkSendCount = 0

    /**
     * Latest CSDs; RtmpSendHandler reads them to stage its sends after each connect.
     */
    private var mAudioCsd: MediaPacket? = null
    private var mVideoCsd: MediaPacket? = null

    private val mVideoStatic = Statistic.VideoStatistic()
    private val mFPSStatistic = Statistic.FPSStatistic()
    private val mBPSStatistic = Statistic.BPSStatistic()

    private var mConfig: PublishConfig? = null

    override fun onModuleStarted() {
        super.onModuleStarted()
        initialize()
    }

    override fun onModuleStopped() {
        super.onModuleStopped()
        release()
    }

    /**
     * Packets go in with offer(), which returns false and drops the packet when a queue is full.
     */
    override fun onSourceAvailable(data: Any) {
        val packet = data as MediaPacket

        when (packet.type) {
            MediaPacket.AUDIO_AAC -> {
                mAudioQueue?.offer(packet)
            }
            MediaPacket.AUDIO_CSD -> {
                mAudioCsd = packet
                // A new CSD may complete the conditions for publishing, so readiness is checked
                // again.
                sendMessageInternal(INTERNAL_CHECK_COULD_PUBLISH)
            }
            MediaPacket.VIDEO_H264 -> {
                mVideoQueue?.offer(packet)
            }
            MediaPacket.VIDEO_CSD -> {
                mVideoCsd = packet
                sendMessageInternal(INTERNAL_CHECK_COULD_PUBLISH)
            }
            else -> {
                log("unkonw   packet type ")
            }
        }
    }

    /**
     * waitUntilReady must come after start(), or later send* calls could find internalHandler
     * still null.
     */
    private fun initialize() {
        mAudioQueue = LinkedBlockingQueue(MAX_CAPACITY * 10)
        mVideoQueue = LinkedBlockingQueue(MAX_CAPACITY)
        mSendHandler = RtmpSendHandler()
        mSendHandler?.start()
        mSendHandler?.waitUntilReady()
        sendMessageInternal(INTERNAL_EVENT_CHECK_DROP_FRAME)
    }

    /**
     * Stops publishing before shutdown, then forgets the CSDs so a restart must obtain them again.
     */
    private fun release() {
        mAudioQueue?.clear()
        mVideoQueue?.clear()
        doRequestStop()
        mSendHandler?.sendShutDown()

        mVideoCsd = null
        mAudioCsd = null
    }

    @Subscribe
    fun requestStartPublish(config: PublishConfig) {
        doRequestStart(config)
    }

    @Subscribe
    fun requestStopPublish() {
        doRequestStop()
    }

    override fun handleModuleInternalMesssage(msg: IMessageRouter.InternalMessage) {
        when (msg.what) {
            INTERNAL_EVENT_CHECK_DROP_FRAME -> {
                doCheckDropFrame()
            }

            INTERNAL_EVENT_STATE_CHANGED -> {
                doPublishMessage(msg)
            }

            INTERNAL_CHECK_COULD_PUBLISH -> {
                if (checkCouldPreparePublish()) {
                    // Reached when a CSD arrives after a start request has stored mConfig.
                    mSendHandler?.sendPreparePublish(mConfig!!)
                }
            }
        }
    }

    private fun doPublishMessage(msg: IMessageRouter.InternalMessage) {
        sendMessageOutside("onPublishStatusChanged", msg.args as PublishMsg)
    }

    /**
     * Runs on the module thread. dropFrameCal stays null until the first start request, and with
     * it null nothing is dropped, since the safe call skips the argument too.
     */
    private fun doCheckDropFrame() {

        var dropList = dropFrameCal?.dropVideoFrame(mVideoQueue!!)

        if (dropList != null) {
            mVideoQueue?.removeAll(dropList)
            mVideoStatic.incDrop(dropList.size)
            dropList.clear()
        }

        dropList = dropFrameCal?.dropAudioFrame(mAudioQueue!!)
        if (dropList != null) {
            mAudioQueue?.removeAll(dropList)
            dropList.clear()
        }

        mVideoStatic.heartbeat()
        mFPSStatistic.heartbeat()
        mBPSStatistic.heartbeat()

        // Reschedules itself every 500 ms until doRequestStop removes the pending message.
        sendMessageDelayInternal(INTERNAL_EVENT_CHECK_DROP_FRAME, CHECK_DROP_INTERVAL, null)

        // Traffic goes out only on every fifth tick and only while the sender is publishing; the
        // counter resets either way.
        checkSendCount++

        if (checkSendCount == CHECK_SEND_INTERVAL) {
            val state = mSendHandler!!.state
            if (state == RtmpPublishModule.STATE_PUBLISHING) {
                // Divided by 1024, e.g. 2048000 becomes 2000.
                val bps = mBPSStatistic.bps / 1024
                val fps = mFPSStatistic.fps
                val dropinwindow = mVideoStatic.dropInWindow
                val periodDropRate = mVideoStatic.periodDropRate
                postState(PublishTraffic(bps.toInt(), fps, dropinwindow, periodDropRate))
            }
            checkSendCount = 0
        }

    }

    private fun doRequestStop() {
        // Stops the periodic drop check. doRequestStart schedules it again.
        handler?.removeMessages(INTERNAL_EVENT_CHECK_DROP_FRAME)
        // Stats and mConfig are cleared, so later CSD arrivals do not prepare a publish.
        mSendHandler?.sendStopPublish()
        mVideoStatic.resetAll()
        mBPSStatistic.reset()
        mFPSStatistic.reset()
        mConfig = null
        log(" doRequestStop ")
    }

    /**
     * Stores the config and pulls the current CSDs synchronously from the router. If both are
     * present it prepares at once; otherwise a later CSD arrival triggers it.
     */
    private fun doRequestStart(config: PublishConfig) {
        mConfig = config
        val mediaConfig = mConfig?.mediaConfig
        val audioCsdPacket = getRouter().sendMessageSync(IMessageRouter.EventMessage("getAudioCsd", getId()))
        val videoCsdPacket = getRouter().sendMessageSync(IMessageRouter.EventMessage("getVideoCsd", getId()))
        if (audioCsdPacket != null) {
            mAudioCsd = audioCsdPacket as MediaPacket
        }
        if (videoCsdPacket != null) {
            mVideoCsd = videoCsdPacket as MediaPacket
        }
        mVideoStatic.resetAll()
        mFPSStatistic.reset()
        mBPSStatistic.reset()
        // A new DropFrameCal per start, sized by the config's gopSize. A missing mediaConfig
        // throws here.
        dropFrameCal = DropFrameCal(mediaConfig!!.gopSize)
        // Removing the pending check first keeps a single chain of drop checks running.
        handler?.removeMessages(INTERNAL_EVENT_CHECK_DROP_FRAME)
        sendMessageInternal(INTERNAL_EVENT_CHECK_DROP_FRAME)

        if (checkCouldPreparePublish()) {
            mSendHandler?.sendPreparePublish(mConfig!!)
        }
        log(" doRequestStart ")
    }

    /**
     * Publishing needs a config and both CSDs; any missing one delays the prepare.
     */
    private fun checkCouldPreparePublish(): Boolean {
        return mAudioCsd != null && mVideoCsd != null && mConfig != null
    }

    /**
     * Status goes through the internal message queue, so the sender thread's reports are forwarded
     * from the module thread by doPublishMessage.
     */
    private fun postState(subType: Int, data: Int = 0) {
        sendMessageInternal(
                INTERNAL_EVENT_STATE_CHANGED,
                PublishMsg(PublishMsg.TYPE_PUBLISH_STATE, subType, null)
        )
    }

    /**
     * Traffic reports use TYPE_TRAFFIC_STATISTICS with subtype 0 and carry the PublishTraffic as
     * data.
     */
    private fun postState(data: PublishTraffic) {
        sendMessageInternal(
                INTERNAL_EVENT_STATE_CHANGED,
                PublishMsg(PublishMsg.TYPE_TRAFFIC_STATISTICS, 0, data)
        )
    }

    /**
     * Shared by the module thread's drop check and the sender thread's failure path in doPublish.
     */
    private var dropFrameCal: DropFrameCal? = null

}
