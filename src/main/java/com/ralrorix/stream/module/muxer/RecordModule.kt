/*
 * Records encoded audio and video packets into a series of MP4 files on a background thread.
 * Packets arrive through onSourceAvailable: codec-config packets are stored and trigger an
 * internal message, while AAC and H.264 payloads are queued in two blocking queues. Recording
 * starts only once a RecordConfig and both codec-config packets are held, whether they are all
 * present in startRecord or the last one arrives later through the internal track messages.
 * RecordThread drains the queues, begins each file on a video key frame, writes audio only up to
 * the latest written video timestamp, and rolls over to a new file after the configured section
 * duration.
 */
package com.ralrorix.stream.module.muxer

import android.annotation.SuppressLint
import android.media.MediaCodec

import com.ralrorix.stream.component.muxer.Mp4Muxer
import com.ralrorix.stream.message.IMessageRouter
import com.ralrorix.stream.model.MediaPacket
import com.ralrorix.stream.model.RecordConfig
import com.ralrorix.stream.module.BaseModule
import com.ralrorix.stream.osslog.OssLogServiceUpload
import com.ralrorix.stream.utils.FpsCounter
import com.ralrorix.stream.utils.L
import com.ralrorix.stream.utils.log.ErrorLog
import com.ralrorix.yunxibus.Subscribe

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.GregorianCalendar
import java.util.Locale
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class RecordModule(router: IMessageRouter) : BaseModule(router, "recorder") {
    private var recordThread: RecordThread? = null
    /**
     * The two track ids are internal messages the module sends to itself when a codec-config
     * packet arrives, so the start check is retried.
     */
    companion object {
        const val MSG_SET_VIDEO_TRACK = -1
        const val MSG_SET_AUDIO_TRACK = -2
    }

    /**
     * Latest codec-config packets; their mediaFormat values go to Mp4Muxer.initMuxer every time a
     * file is opened, so both must be non-null before a RecordThread runs.
     */
    private var mAudioCsd: MediaPacket? = null
    private var mVideoCsd: MediaPacket? = null
    private var config: RecordConfig? = null

    /**
     * Filled by onSourceAvailable and drained by RecordThread; both are cleared on stop so a new
     * recording never starts with packets left over from the previous one.
     */
    private val muxerVideoDatas = LinkedBlockingQueue<MediaPacket>() //线程安全
    private val muxerAudioDatas = LinkedBlockingQueue<MediaPacket>()

    /**
     * Dropping the config here means a later codec-config packet cannot restart recording until
     * startRecord supplies a new config.
     */
    override fun onModuleStopped() {
        super.onModuleStopped()
        stopRecording()
        config = null
    }

    @Subscribe
    fun startRecord(args: RecordConfig) {
        this.config = args

        // Asks upstream for codec-config packets it may already hold so recording can begin at
        // once; a null reply leaves the stored packet unchanged, and recording then waits for
        // onSourceAvailable to deliver it.
        val audioCsd = getRouter().sendMessageSync(IMessageRouter.EventMessage("getAudioCsd", getId()))
        val videoCsd = getRouter().sendMessageSync(IMessageRouter.EventMessage("getVideoCsd", getId()))
        if (audioCsd != null) {
            mAudioCsd = audioCsd as MediaPacket
        }

        if (videoCsd != null) {
            mVideoCsd = videoCsd as MediaPacket
        }

        if (checkCouldPrepareRecording())
            startRecording()
    }

    @Subscribe
    fun stopRecord() {
        // Clearing config after stopping keeps later track messages from starting a new recording.
        stopRecording()
        config = null
    }

    override fun handleModuleInternalMesssage(msg: IMessageRouter.InternalMessage) {
        val what = msg.what
        when (what) {
            // Every codec-config packet retries the start; startRecording does nothing while a
            // thread exists, so repeated codec-config packets do not open a second file.
            MSG_SET_AUDIO_TRACK, MSG_SET_VIDEO_TRACK -> {
                if (checkCouldPrepareRecording()) {
                    startRecording()
                }
            }
        }
    }

    private fun checkCouldPrepareRecording(): Boolean {
        return mAudioCsd != null && mVideoCsd != null && config != null
    }

    override fun onSourceAvailable(data: Any) {
        super.onSourceAvailable(data)
        // Dispatches on packet type; a type other than the four handled ones is logged and
        // dropped.
        val packet = data as MediaPacket

        val type = packet.type

        if (type == MediaPacket.AUDIO_CSD) {
            mAudioCsd = packet
            sendMessageInternal(MSG_SET_AUDIO_TRACK)
            return
        } else if (type == MediaPacket.AUDIO_AAC) {
            muxerAudioDatas.offer(packet)
            return
        } else if (type == MediaPacket.VIDEO_CSD) {
            mVideoCsd = packet
            sendMessageInternal(MSG_SET_VIDEO_TRACK)
            return
        } else if (type == MediaPacket.VIDEO_H264) {
            muxerVideoDatas.offer(packet)
            return
        } else {
            L.e("PUBLISH_OFFER", "unkonw   packet type ")
            return
        }

    }

    /**
     * Does nothing while a thread exists; config is dereferenced with !!, so callers check
     * checkCouldPrepareRecording first. Always returns 0.
     */
    fun startRecording(): Int {
        if (recordThread == null) {
            recordThread = RecordThread(config!!)
            recordThread?.start()
        }
        return 0
    }

    fun stopRecording() {
        // stopThread joins the thread unless it has flagged an error, so in the normal case the
        // muxer is already stopped before the queues are cleared.
        if (recordThread != null) {
            recordThread?.stopThread()
            recordThread = null
        }
        muxerVideoDatas.clear()
        muxerAudioDatas.clear()
    }

    private inner class RecordThread(private val config: RecordConfig) : Thread("RecordThread") {

        var STATE_IDLE = 0
            private set
        val STATE_INITLIZED = 1
        val STATE_RUNNING = 2
        val STATE_RESTART = 3

        /**
         * Set to STATE_RESTART once the section duration has elapsed, and to STATE_RUNNING by
         * restartMuxer after the file switch.
         */
        @Volatile
        var state: Int = STATE_IDLE
        @Volatile
        private var started = true
        var isError = false
        val debugFlag = true
        private var muxer: Mp4Muxer? = null
        private val videoCounter = FpsCounter()
        private val audioCounter = FpsCounter()
        /**
         * Time the current file was opened, in milliseconds; runnningLogic compares the elapsed
         * time against VIDEO_SPLIT_DURATION.
         */
        private var currentTime: Long = 0
        private val VIDEO_SPLIT_DURATION = config.recordSectionDuration
        /**
         * Both stay -1 until the first successful write; newVideoPts gates audio writes and is not
         * reset when a new file starts.
         */
        private var newVideoPts: Long = -1
        private var newAudioPts: Long = -1
        private var isWriteFirstFrame: Boolean = false
        private var countTime: Long = 0
        /**
         * Holds the first audio packet that was ahead of the last written video pts, so it is not
         * lost when draining stops.
         */
        private var cacheAudioData: MediaPacket? = null

        @SuppressLint("SimpleDateFormat")
        private val mDateTimeFormat = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US)

        fun Log(s: String) {
            if (debugFlag) {
                L.e("testMuxer", s)
            }
        }

        override fun run() {
            L.d("testRtmpPublisher", " ###  run()")
            initAndStartMuxer()
            videoCounter.reset()
            audioCounter.reset()
            countTime = System.currentTimeMillis()
            // Each pass polls video for up to 5 ms, so the loop does not spin; every 5000 ms the
            // write rates are logged and handed to the log upload service, then the counters
            // reset.
            while (started) {
                if (isError) {
                    break
                }
                runnningLogic()
                val nowTime = System.currentTimeMillis()
                if (nowTime - countTime > 5000) {
                    countTime = nowTime
                    Log("video write fps : " + videoCounter.fps
                            + "  total fps  " + videoCounter.totalFps + " ")

                    Log("audio write fps : " + audioCounter.fps
                            + "  total fps  " + audioCounter.totalFps + " ")

                    OssLogServiceUpload.getInstance().setMuxerLog("video write"
                            + OssLogServiceUpload.getInstance().getFPSLogFormat(
                            "5000",
                            "" + videoCounter.totalFps,
                            "" + videoCounter.fps))

                    OssLogServiceUpload.getInstance().setMuxerLog("audio write"
                            + OssLogServiceUpload.getInstance().getFPSLogFormat(
                            "5000",
                            "" + audioCounter.totalFps,
                            "" + audioCounter.fps))

                    videoCounter.reset()
                    audioCounter.reset()
                }
            }
            // Reached after stopThread clears started or after an error; closes the current file.
            stopMuxer()
        }

        private fun initFile(): String {
            // Name is recordFilePath directly followed by the local time as yyyyMMdd-HHmmss and
            // .mp4; with no separator added, the prefix must end in one to name a file inside a
            // directory.
            val videoFile = config.recordFilePath + getDateTimeString() + ".mp4"
            try {
                if (!File(videoFile).exists()) {
                    File(videoFile).getParentFile().mkdirs()
                    File(videoFile).createNewFile()
                }
            } catch (e: IOException) {
                e.printStackTrace()
                // A failure marks the thread as errored: initAndStartMuxer then opens no muxer and
                // run leaves its loop at the next check.
                isError = true
            }

            return videoFile
        }

        private fun initAndStartMuxer() {
            // The section timer restarts here, so each file's length is measured from its own
            // opening.
            currentTime = System.currentTimeMillis()
            val videoFile = initFile()
            if (isError) {
                return
            }

            this.muxer = Mp4Muxer(videoFile)
            val m = muxer
            if (m != null) {
                // Both tracks come from the stored codec-config formats, which
                // checkCouldPrepareRecording ensured before the thread started.
                m.initMuxer(mAudioCsd!!.mediaFormat!!, mVideoCsd!!.mediaFormat!!)
            }

            val muxer_m = muxer
            if (muxer_m != null) {
                muxer_m.startMuxer()
            }

            state = STATE_INITLIZED
        }

        private fun stopMuxer() {
            val muxer_m = this.muxer
            if (muxer_m?.stopMuxer() == true) {
                ErrorLog.writeLog(
                        "record stop failed    " + newVideoPts
                                + "       " + newAudioPts + "     ")
            }
            state = STATE_IDLE
        }

        /**
         * Closes the current file and opens the next; resetting isWriteFirstFrame makes
         * runnningLogic write the key frame that triggered the restart as the new file's first
         * sample.
         */
        private fun restartMuxer() {
            stopMuxer()
            initAndStartMuxer()
            state = STATE_RUNNING
            isWriteFirstFrame = false
            videoCounter.reset()
            audioCounter.reset()
            countTime = System.currentTimeMillis()
        }

        private fun runnningLogic() {
            // With a section of 60000 ms, once more than 60000 ms have passed since the file
            // opened, the state becomes STATE_RESTART, but the switch itself waits for a key
            // frame.
            if (System.currentTimeMillis() - currentTime > VIDEO_SPLIT_DURATION) {
                state = STATE_RESTART
                Log("-------->record timeout , go restart")
            }

            // waits up to 5 ms for a video packet
            val mp4d: MediaPacket? = muxerVideoDatas.poll(5, TimeUnit.MILLISECONDS)
            if (mp4d != null) {
                val info = mp4d.dataInfo
                if (this.state == STATE_RESTART) {
                    // Flags are compared for equality, so only a packet whose flags are exactly
                    // the key-frame flag starts a new file, letting it decode from its first
                    // sample.
                    if (info!!.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
                        Log("------------------->do  restart    " + newVideoPts
                                + "       " + newAudioPts + "    ")
                        restartMuxer()
                    } else {
                        Log("### wait for a key frame to restart .")
                    }
                }
                if (!isWriteFirstFrame) {
                    if (info != null && info.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
                        Log("----------------> first video key frame. ")
                        writeVideoPacket(mp4d)
                        isWriteFirstFrame = true
                    } else {
                        // drop frames until the first key frame arrives
                        Log("### drop no - key frame .")
                    }
                } else {
                    writeVideoPacket(mp4d)
                }

            }

            // No audio is written until a video key frame is in the file.
            if (!isWriteFirstFrame) {
                return
            }

            // audio is written only up to the last written video pts
            if (this.cacheAudioData != null) {
                // Example: with the last video pts at 40000 us, a cached packet at 46000 us keeps
                // waiting, while one at 39000 us is written and the queue is drained further.
                if (cacheAudioData!!.dataInfo!!.presentationTimeUs > newVideoPts) {
                    return
                } else {
                    writeAudioPacket(cacheAudioData!!)
                    cacheAudioData = null
                }
            }

            while (true) {
                // Non-blocking poll; stops when the queue is empty or at the first packet ahead of
                // the video pts, which is cached.
                val mp4ad: MediaPacket = muxerAudioDatas.poll() ?: break
                if (mp4ad.dataInfo!!.presentationTimeUs > newVideoPts) {
                    cacheAudioData = mp4ad
                    break
                } else {
                    writeAudioPacket(mp4ad)
                }
            }
        }

        private fun writeVideoPacket(data: MediaPacket) {

            val muxer_m = this.muxer
            // A missing muxer or a failed write leaves newVideoPts unchanged, so audio stays held
            // back to the last successfully written video pts.
            val success = muxer_m != null && muxer_m.writePacket(data)

            if (success) {
                newVideoPts = data.dataInfo!!.presentationTimeUs
                Log("### write video frame pts  " + newVideoPts + "  .................... .")
                videoCounter.count()
                videoCounter.update()
            } else {
                Log("### write video frame failed.................... .")
            }
        }

        private fun writeAudioPacket(data: MediaPacket) {
            val muxer_m = this.muxer
            val success = muxer_m != null && muxer_m.writePacket(data)
            if (success) {
                newAudioPts = data.dataInfo!!.presentationTimeUs
                Log("### write audio frame pts  " + newAudioPts + "  .................... .")
                audioCounter.count()
                audioCounter.update()
            } else {
                Log("### write audio frame failed.................... .")
            }
        }

        private fun getDateTimeString(): String {
            val calendar = GregorianCalendar()
            return mDateTimeFormat.format(calendar.time)
        }

        /**
         * join blocks the caller until run returns and the muxer is stopped; if the thread already
         * flagged an error it returns without waiting.
         */
        fun stopThread() {
            L.d("RECORD", " ###  stopThread() ")
            started = false
            if (isError) {
                return
            }
            try {
                join()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

        }
    }
}
