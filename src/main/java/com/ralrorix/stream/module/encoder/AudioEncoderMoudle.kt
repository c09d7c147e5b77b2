/*
 * Encodes raw PCM audio and passes the encoded packets to outputs. onSourceAvailable wraps each
 * AudioPacket in a MediaFrame, queues it and posts one INTERNAL_MSG_ENCODE message. Each message
 * takes one frame off the queue and feeds it to the encoder's drain. Encoded output comes back
 * through EncoderDataListener, which also keeps the codec-specific-data packet for getAudioCsd.
 * doStart must succeed before frames are encoded; until then queued frames are released unencoded.
 * Input and encode rates are each logged over five-second windows.
 */
package com.ralrorix.stream.module.encoder

import com.ralrorix.stream.capture.AudioPacket
import com.ralrorix.stream.component.encoder.HardwareAudioEncoder
import com.ralrorix.stream.component.encoder.IEncoder
import com.ralrorix.stream.component.encoder.IEncoderDataListener
import com.ralrorix.stream.message.IMessageRouter
import com.ralrorix.stream.model.MediaConfig
import com.ralrorix.stream.model.MediaFrame
import com.ralrorix.stream.model.MediaPacket
import com.ralrorix.stream.module.BaseModule
import com.ralrorix.stream.osslog.OssLogServiceUpload
import com.ralrorix.stream.utils.FpsCounter
import com.ralrorix.yunxibus.Subscribe

import java.util.concurrent.LinkedBlockingQueue

/**
 * Audio Encoder Moudle
 * Input : AudioPacket
 * Output: MediaPacket
 *
 */
class AudioEncoderMoudle(router: IMessageRouter)
    : BaseModule(router, "AudioEncoder") {

    private val INTERNAL_MSG_ENCODE = -1000

    private val ENCODE_STATE_IDLE = 0
    private val ENCODE_STATE_STARTED = 1
    /**
     * Becomes STARTED only when both prepare and start return 0. It is the gate checked by
     * doEncode, doReset and doStop.
     */
    private var encodeState = ENCODE_STATE_IDLE

    private val audioQueue = LinkedBlockingQueue<MediaFrame>()

    private var mEncoder : IEncoder? = null
    private var mDataListener : IEncoderDataListener ? = null

    private var audioCsd:MediaPacket? = null

    private var countTime = 0L
    private var inputCountTime = 0L
    private var encodeCost = 0L

    private val inputFpsCounter = FpsCounter()
    private val fpsCounter = FpsCounter()

    @Subscribe
    fun startAudioEncode(args: MediaConfig): Int {
        return doStart(args)
    }

    @Subscribe
    fun stopAudioEncode():Int{
        return doStop()
    }

    @Subscribe
    fun resetAudioEncode(args: MediaConfig) :Int{
        return doReset(args)
    }


    @Subscribe
    fun getAudioCsd() : MediaPacket? {
        return audioCsd
    }


    override fun handleModuleInternalMesssage(msg: IMessageRouter.InternalMessage) {
        when(msg.what){
            INTERNAL_MSG_ENCODE->{
                // There is one message per queued frame, so a null poll means doStop already
                // emptied the queue.
                val moduleData = audioQueue.poll() ?: return
                val srcPts = System.currentTimeMillis()
                doEncode(moduleData)
                val destPts = System.currentTimeMillis()
                // A zero countTime marks the first encode, which opens the first measuring window.
                if(countTime == 0L){
                    countTime = destPts
                    fpsCounter.reset()
                }
                fpsCounter.count()
                fpsCounter.update()
                encodeCost += (destPts - srcPts)
                // encodeCost adds up the milliseconds spent in doEncode across the window. With a
                // window opened at t=10000, the first encode after t=15000 logs and resets the
                // window.
                if(destPts - countTime > 5000){
                    countTime = destPts
                    log("audio encode fps ${fpsCounter.fps} total fps  ${fpsCounter.totalFps}   encode cost ${encodeCost}  ")
                    OssLogServiceUpload.getInstance().setEncoderLog("encode "+OssLogServiceUpload.getInstance().getFPSLogFormat("5000",fpsCounter.totalFps.toString()+"",fpsCounter.fps.toString()+""))
                    fpsCounter.reset()
                    encodeCost = 0
                }
            }
        }
    }


    override fun onSourceAvailable(data: Any) {
        val audioPacket = data as AudioPacket

        val moduleData = MediaFrame().apply {
            pts = audioPacket.pts
            ptsType = audioPacket.ptsType
            this.data = audioPacket.buf
            type = MediaPacket.AUDIO_RAW_PCM
        }

        audioQueue.offer(moduleData)
        sendMessageInternal(INTERNAL_MSG_ENCODE)

        val time = System.currentTimeMillis()
        if(inputCountTime == 0L){
            inputCountTime = time
            inputFpsCounter.reset()
        }
        inputFpsCounter.count()
        inputFpsCounter.update()

        if(time - inputCountTime > 5000){
            inputCountTime = time
            log("audio input for encode fps ${inputFpsCounter.fps} total fps  ${inputFpsCounter.totalFps}   ")
            OssLogServiceUpload.getInstance().setEncoderLog("Input for encode "+OssLogServiceUpload.getInstance().getFPSLogFormat("5000",inputFpsCounter.totalFps.toString()+"",inputFpsCounter.fps.toString()+""))
            inputFpsCounter.reset()
        }

    }


    private fun doStart(cfg : MediaConfig) : Int {
        when(cfg.audioStrategy){
            MediaConfig.EncodeStrategy.AUDIO_HW -> mEncoder = HardwareAudioEncoder()
            // This branch leaves mEncoder unchanged. If it is still null, prepare yields null and
            // doStart returns -1; an encoder left from an earlier start is reused.
            MediaConfig.EncodeStrategy.AUDIO_SOFT -> {}
            else -> {
                return -1
            }
        }

        mDataListener = EncoderDataListener()
        val ret = mEncoder?.prepare(cfg,mDataListener)
        log(" doStart prepare ret : $ret")
        // When prepare returns 0 but start does not, 0 is still returned while encodeState stays
        // IDLE.
        if(ret == 0){
            if(mEncoder?.start() == 0){
                encodeState = ENCODE_STATE_STARTED
            }
            return 0
        }

        return -1
    }



    private fun doReset(cfg: MediaConfig) : Int {
        if(encodeState == ENCODE_STATE_IDLE){
            return -1
        }
        return mEncoder!!.reset(cfg)
    }

    private fun doStop() : Int {

        if(encodeState != ENCODE_STATE_STARTED){
            return -1
        }
        // Pending encode messages are removed and queued frames released before the final
        // drain(true), so no frame reaches the encoder after it.
        handler?.removeMessages(INTERNAL_MSG_ENCODE)
        // generateSequence ends at the first null poll, so the queue is emptied and every buffer
        // in it released.
        generateSequence { audioQueue.poll() }.forEach { it.releaseBuffer() }
        mEncoder!!.drain(true)
        val ret = mEncoder!!.stop()
        log(" doStop ret : $ret")
        // If stop returns non-zero, the state stays STARTED, so a later doStop can try again.
        if( ret == 0){
            encodeState = ENCODE_STATE_IDLE
            return 0
        }

        return -1
    }


    private fun doEncode(packet:MediaFrame) : Int {
        if(encodeState != ENCODE_STATE_STARTED){
            // Frames arriving while the encoder is not started are released here so they do not
            // hold their buffers.
            packet.releaseBuffer()
            return -1
        }

        mEncoder?.drain(false, packet)
        return 0
    }



    /**
     * Every encoded packet, CSD included, goes to outputs. A later CSD packet replaces the stored
     * one.
     */
    inner class EncoderDataListener : IEncoderDataListener {
        override fun onData(packet: MediaPacket) {
            if(packet.type == MediaPacket.AUDIO_CSD){
                audioCsd = packet
            }
            notifyOutputs(packet)
        }
    }



}
