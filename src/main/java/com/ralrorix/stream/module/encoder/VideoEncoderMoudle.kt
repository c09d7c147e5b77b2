/*
 * Wraps a video encoder behind bus-subscribed commands. Starting picks a hardware or x264 encoder
 * from the config's strategy, prepares and starts it, and, when a surface id is given, asks
 * another module to attach the encoder's input surface. Frames come in through direct input calls
 * or through onSourceAvailable, which reposts them as an internal drain message. Encoded packets
 * return through the inner listener, which caches the codec config packet, forwards every packet
 * to outputs and logs frame rate. The stopDrain flag and encodeState both gate each drain, so
 * input is ignored until start has run.
 */
package com.ralrorix.stream.module.encoder

import com.ralrorix.stream.component.encoder.HardwareVideoEncoder
import com.ralrorix.stream.component.encoder.IEncoder
import com.ralrorix.stream.component.encoder.IEncoderDataListener
import com.ralrorix.stream.component.encoder.X264VideoEncoder
import com.ralrorix.stream.message.IMessageRouter
import com.ralrorix.stream.model.EncodeSurfaceParam
import com.ralrorix.stream.model.MediaConfig
import com.ralrorix.stream.model.MediaFrame
import com.ralrorix.stream.model.MediaPacket
import com.ralrorix.stream.model.View
import com.ralrorix.stream.module.BaseModule
import com.ralrorix.stream.osslog.OssLogServiceUpload
import com.ralrorix.stream.utils.FpsCounter
import com.ralrorix.yunxibus.Subscribe

import java.io.IOException

class VideoEncoderMoudle(router: IMessageRouter) : BaseModule(router, "VideoEncoder", false) {

    private val ENCODE_STATE_STARTED = 1
    private var ENCODE_STATE_IDLE = 0
    /**
     * encodeState only moves between idle and started: doStart runs only from idle, while doDrain
     * and doStop need started.
     */
    private var encodeState = ENCODE_STATE_IDLE

    private var mConfig: MediaConfig? = null
    private var mEncoder: IEncoder? = null
    private var mDataListener: IEncoderDataListener? = null

    private val MSG_DRAIN = -100
    /**
     * Cleared on stop and reset, so getVideoCsd returns null until the encoder emits a fresh
     * config packet.
     */
    private var videoCsd: MediaPacket? = null

    /**
     * Start of the current fps window in epoch milliseconds; 0 means no window has opened yet.
     */
    private var countTime = 0L
    /**
     * Starts true, so frames sent before startVideoEncode are dropped and return 0.
     */
    private var stopDrain = true
    private val fpsCounter = FpsCounter()
    @Subscribe
    @Throws(IOException::class)
    fun startVideoEncode(args: MediaConfig): Int {
        stopDrain = false
        mConfig = args
        return doStart(mConfig!!)
    }

    @Subscribe
    fun stopVideoEncode(): Int {
        stopDrain = true
        return doStop()
    }

    @Subscribe
    @Throws(IOException::class)
    fun resetVideoEncode(): Int {
        return doReset(mConfig!!)
    }

    @Subscribe
    fun inputEncodeData(frame: MediaFrame): Int {
        // Input while stopped returns 0; doDrain returns -1 only when the flag is clear but the
        // encoder is not started.
        if (stopDrain) return 0
        return doDrain(frame)
    }

    @Subscribe
    fun drainVideoEncode(): Int {
        if (stopDrain) return 0
        return doDrain(null)
    }

    @Subscribe
    fun getVideoCsd():MediaPacket? {
        return videoCsd
    }

    override fun handleModuleInternalMesssage(msg: IMessageRouter.InternalMessage) {
        when (msg.what) {
            MSG_DRAIN -> {
                if (stopDrain) return
                doDrain(msg.args as MediaFrame)
            }
        }
    }

    override fun onSourceAvailable(data: Any) {
        log(" on video frame input ..... ")

        // Defers the drain to handleModuleInternalMesssage through MSG_DRAIN instead of encoding
        // in the caller.
        sendMessageInternal(MSG_DRAIN, data)
    }

    @Throws(IOException::class)
    private fun doStart(cfg: MediaConfig): Int {
        if (encodeState != ENCODE_STATE_IDLE) return -1

        // The soft encoder needs the module handler; any other strategy returns -1 before a
        // listener is created.
        mEncoder = when (cfg.videoStrategy) {
            MediaConfig.EncodeStrategy.VIDEO_HW -> HardwareVideoEncoder()
            MediaConfig.EncodeStrategy.VIDEO_SOFT -> X264VideoEncoder(moduleHandler!!)
            else -> return -1
        }
        mDataListener = EncoderDataListener()
        val ret = mEncoder?.prepare(cfg, mDataListener)
        log(" doStart prepare ret : $ret")
        if (ret == null || ret != 0) {
            return -1
        }
        if (mEncoder?.start() != 0) {
            return -1
        }
        // Set before the surface request, so a failure callback's stopVideoEncode finds the
        // encoder started and can tear it down.
        encodeState = ENCODE_STATE_STARTED

         if (cfg.surfaceId != View.NONE_SURFACE_ID) {
             //add surface to input
             sendMessageWithCallbackOutside("addEncodeSurface",object : IMessageRouter.MessageCallback {
                 override fun onResult(result: Any?) {
                     val sucess = result as Boolean
                     if (!sucess) {
                         //stop video encoder
                         handler?.post {
                             stopVideoEncode()
                         }
                     }
                 }
             }, EncodeSurfaceParam(mEncoder?.surface!!, cfg.surfaceId).apply {
                 width = cfg.width
                 height = cfg.height
             })
         }
        return 0
    }

    private fun doStop(): Int {
        videoCsd = null
        if (encodeState != ENCODE_STATE_STARTED) return -1
        // Detaches the surface synchronously before the final end-of-stream drain, so no new
        // frames reach the encoder while it stops.
        getRouter().sendMessageSync(IMessageRouter.EventMessage("removeEncodeSurface", getId(), null))
        mEncoder!!.drain(true)
        val ret = mEncoder!!.stop()
        log(" doStop ret : $ret")
        if (ret == 0) {
            encodeState = ENCODE_STATE_IDLE
            return 0
        }
        return -1
    }

    private fun doDrain(data: MediaFrame? = null): Int {
        if (encodeState != ENCODE_STATE_STARTED) return -1
        mEncoder?.drain(false,data)
        return 0
    }

    @Throws(IOException::class)
    private fun doReset(cfg: MediaConfig): Int {
        videoCsd = null
        // Reset needs a started encoder; it reconfigures and then restarts, returning the reset
        // code if that is nonzero, otherwise the start code.
        if (ENCODE_STATE_IDLE == encodeState) {
            return -1;
        }
        var ret = mEncoder!!.reset(cfg)
        if (ret == 0) {
            ret = mEncoder!!.start()
        }
        return ret
    }

    inner class EncoderDataListener : IEncoderDataListener {
        override fun onData(packet: MediaPacket) {
            if (packet.type == MediaPacket.VIDEO_CSD) {
                videoCsd = packet
            }

            notifyOutputs(packet)

            val currentTamp = System.currentTimeMillis()
            if (countTime == 0L){
                countTime = currentTamp
                fpsCounter.reset()
            }
            fpsCounter.count()
            fpsCounter.update()

            // Example: the first packet at t=1000 opens the window; a packet at t=6001 is 5001 ms
            // later, so fps is logged and uploaded and a new window begins at 6001.
            if (currentTamp - countTime > 5000) {
                countTime = currentTamp
                log("video encode fps ${fpsCounter.fps} total fps  ${fpsCounter.totalFps}   ")
                //log上报
                OssLogServiceUpload.instance.setEncoderLog(OssLogServiceUpload.instance.getFPSLogFormat("5000",""+fpsCounter.totalFps,""+ fpsCounter.fps))
                fpsCounter.reset()
            }
        }
    }
}
