/*
 * Captures audio for the stream module. On start it chooses an audio policy by device type and
 * wires it to a watchdog and a capture listener, and on stop it releases them. Subscribed requests
 * forward stream add, remove, select and unselect to the policy, but only while recording is
 * enabled. The listener drops packets that do not come from the policy's current stream. It copies
 * gain-adjusted bytes outward as onAudioDataCallback, forwards the packet to outputs and feeds the
 * watchdog. Policy errors return as internal messages, which either go back to the policy or are
 * reported outside.
 */
package com.ralrorix.stream.module.capture.rebuild

import android.util.Log

import com.ralrorix.stream.L
import com.ralrorix.stream.Stream
import com.ralrorix.stream.camera.RalrorixCamera
import com.ralrorix.stream.capture.AudioData
import com.ralrorix.stream.capture.AudioPacket
import com.ralrorix.stream.capture.IAudioSource
import com.ralrorix.stream.capture.ICaptureListener
import com.ralrorix.stream.component.audio.StandardAudioPolicy
import com.ralrorix.stream.component.audio.SystemAudioPolicy
import com.ralrorix.stream.component.audio.TinymixAudioPolicy
import com.ralrorix.stream.message.IMessageRouter
import com.ralrorix.stream.model.AudioGain
import com.ralrorix.stream.model.StreamConfig
import com.ralrorix.stream.model.StreamData
import com.ralrorix.stream.model.VideoVolumeSetting
import com.ralrorix.stream.module.BaseModule
import com.ralrorix.stream.module.capture.AudioWatchDog
import com.ralrorix.stream.utils.AudioRaise
import com.ralrorix.stream.utils.BooleanWrapper
import com.ralrorix.yunxibus.Subscribe

import java.nio.ByteBuffer
import java.util.HashMap

class AudioCaptureModule1(router: IMessageRouter) :
    BaseModule(
        router,
        "AudioCapture"
    ) {

    /**
     * These three fields stay null until onModuleStarted builds them in initialize. Each start
     * creates a new listener, which is shared by the watchdog and the policy.
     */
    private var watchDog: AudioWatchDog? = null
    private var policy: StandardAudioPolicy? = null
    private var mDataListener: AudioCaptureListener1? = null

    private val MSG_ERROR = -1

    /**
     * Filled with DEFAULT_GAIN for five streams on start, overwritten by setAudioGain and cleared
     * on stop.
     */
    val gainMap = HashMap<Stream, Float>()
    private val DEFAULT_GAIN = 50f

    private var enableRecording = true

    /**
     * Passed to the policy in initialize. It wraps the code and payload in ErrorMsg and routes
     * them through sendMessageInternal to handleModuleInternalMesssage.
     */
    private val ERROR = object : IAudioSource.ErrorListener {
        override fun onError(error: Int, obj: Any?) {
            sendMessageInternal(MSG_ERROR, ErrorMsg(error, obj))
        }
    }

    override fun onModuleStarted() {
        super.onModuleStarted()
        initialize()
    }

    override fun onModuleStopped() {
        super.onModuleStopped()
        release()
    }

    /**
     * The policy is released first, then the listener reference is dropped and the watchdog
     * released. The policy and watchdog fields keep their old objects until the next initialize.
     */
    private fun release() {
        policy?.release()
        mDataListener = null
        watchDog?.release()
        gainMap.clear()
    }

    private fun initialize() {
        mDataListener = AudioCaptureListener1()
        // Two device checks pick TinymixAudioPolicy or SystemAudioPolicy, and StandardAudioPolicy
        // covers every other device.
        if (RalrorixCamera.isQuectel()) {
            policy = TinymixAudioPolicy()
        } else if (RalrorixCamera.isSc66Business()) {
            policy = SystemAudioPolicy()
        } else {
            policy = StandardAudioPolicy()
        }
        // The watchdog needs the listener and the policy's allocator, so it is built after both
        // and started before the policy is initialized with it.
        watchDog = AudioWatchDog(mDataListener!!, policy?.getAllocator()!!)
        watchDog?.startWork()
        policy?.initialize(watchDog!!, mDataListener!!, ERROR)
        initGainMap()
    }

    private fun initGainMap() {
        gainMap[Stream.HDMI0] = DEFAULT_GAIN
        gainMap[Stream.HDMI1] = DEFAULT_GAIN
        gainMap[Stream.LINE] = DEFAULT_GAIN
        gainMap[Stream.MIC] = DEFAULT_GAIN
        gainMap[Stream.USB_AUDIO] = DEFAULT_GAIN
    }

    @Subscribe
    fun requestAddStream(args: StreamConfig) {
        // While enableRecording is false, requests are dropped rather than queued, so nothing is
        // replayed when recording is re-enabled.
        if (enableRecording) {
            policy?.doAddStream(args)
        }
    }

    @Subscribe
    fun requestRemoveStream(args: Stream) {
        if (enableRecording) {
            policy?.doRemoveStream(args)
        }
    }

    @Subscribe
    fun requestSelectAudioStream(args: Stream) {
        if (enableRecording) {
            policy?.doSetStream(args)
        }
    }

    @Subscribe
    fun requestUnselectAudioStream(args: Stream) {
        if (enableRecording) {
            policy?.doUnsetStream()
        }
    }


    @Subscribe
    fun setAudioGain(args: AudioGain) {
        gainMap[args.stream] = args.gain
    }

    @Subscribe
    fun enableAudioRecording(enable: BooleanWrapper) {
        this.enableRecording = enable.value
    }

    override fun handleModuleInternalMesssage(msg: IMessageRouter.InternalMessage) {
        when (msg.what) {
            MSG_ERROR -> {
                val errorMsg = msg.args as ErrorMsg
                // Code -3 is handed back to the policy. Code -5 carries the Stream in obj and is
                // reported as onAudioNoSupport with a copy whose third argument is true.
                when (errorMsg.id) {
                    -3 -> {
                        policy?.doErrorAction(errorMsg)
                    }

                    -5 -> {
                        val source = errorMsg.obj as Stream
                        sendMessageOutside(
                            "onAudioNoSupport",
                            Stream(source.streamFrom, source.streamId, true)
                        )
                    }

                }
            }
        }
    }

    private fun processGain(stream: Stream, buf: ByteBuffer, gain: Float) {
        // Scaling is skipped only when the stored gain equals DEFAULT_GAIN. The factor AudioRaise
        // applies is the gain argument. A stream missing from gainMap yields null, which is
        // unequal, so its buffer is raised.
        if (gainMap[stream] == DEFAULT_GAIN) return
        AudioRaise.raise(buf,gain)
    }


    inner class AudioCaptureListener1 : ICaptureListener {

        /**
         * Synchronized on the listener, so concurrent onData calls run one at a time.
         */
        @Synchronized
        override fun onData(packet: AudioPacket) {
            val streamer = policy?.findCurrentStream()
            // A packet from another stream has its buffer released and is dropped. EMPTY packets
            // pass this check and reach notifyOutputs without being copied or feeding the
            // watchdog.
            if (streamer != packet.stream && packet.stream != Stream.EMPTY) {
                packet.buf.release()
                L.e(
                    "testAudioCapture",
                    "stream not equal :  ${streamer?.sourceName}    ${packet.stream.sourceName}"
                )
                return
            }
            if (packet.stream != Stream.EMPTY) {
                // Gain is applied to the clone's buffer and that clone is released here, while the
                // original packet goes on to notifyOutputs.
                val da = packet.clone()
                val bb = da.buf.getData()
                processGain(da.stream, bb, da.gain)
                // The bytes from 0 to limit are copied after a rewind. Setting position to limit
                // and flipping then leaves position 0 and the limit unchanged, for example 0 and
                // 4096.
                val size = bb.limit()
                val buf = ByteArray(size)
                bb.rewind()
                bb.get(buf)
                bb.position(size)
                bb.flip()
                da.buf.release()
                sendMessageOutside("onAudioDataCallback", StreamData(packet.stream, buf))
            }
            notifyOutputs(packet)
            if (packet.stream != Stream.EMPTY) {
                // Only packets from a real stream feed the watchdog.
                watchDog?.feed()
            }


        }

        override fun onData(data: AudioData) {}

        /**
         * Capture start and stop map to AUDIO_PLAY_START or AUDIO_PLAY_STOP on the videoSetVulume
         * message, with -1f as the third argument.
         */
        override fun onExoCaptureAction(stream: Stream, isCapturing: Boolean) {
            Log.e("videoSetVulume", "in onExoCaptureAction")
            if (isCapturing) {
                sendMessageOutside(
                    "videoSetVulume",
                    VideoVolumeSetting(
                        stream,
                        VideoVolumeSetting.AUDIO_PLAY_START,
                        -1f
                    )
                )
            } else {
                sendMessageOutside(
                    "videoSetVulume",
                    VideoVolumeSetting(
                        stream,
                        VideoVolumeSetting.AUDIO_PLAY_STOP,
                        -1f
                    )
                )
            }
        }
    }

    /**
     * Carries an error code and optional payload from ERROR to handleModuleInternalMesssage and,
     * for -3, on to the policy.
     */
    inner class ErrorMsg(val id: Int, val obj: Any?)
}
