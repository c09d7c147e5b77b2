/*
 * Keeps one capture source per Stream and selects at most one of them as the active source. Bus
 * requests add a source (built from streamFrom, given a cached or default gain, then prepared),
 * select or deselect the active one, remove one, or set a gain. Every source shares
 * allocateListener's buffer pool and the one AudioCaptureListener. That listener drops packets
 * from streams that are not active, applies gain, publishes a byte copy, passes the packet to the
 * outputs and feeds the watchdog. Source errors return through the internal message path, where a
 * USB error rebuilds and reselects the USB source.
 */
package com.ralrorix.stream.module.capture

import android.os.Build

import com.ralrorix.stream.HardwareFactory
import com.ralrorix.stream.IAllocator
import com.ralrorix.stream.L
import com.ralrorix.stream.Stream
import com.ralrorix.stream.buffer.ByteBufferAllocator
import com.ralrorix.stream.buffer.ShareableByteBuffer
import com.ralrorix.stream.buffer.SynchronizedPool
import com.ralrorix.stream.capture.AudioData
import com.ralrorix.stream.capture.AudioPacket
import com.ralrorix.stream.capture.AudioParam
import com.ralrorix.stream.capture.BaseAudioSource
import com.ralrorix.stream.capture.DefaultAudioSource
import com.ralrorix.stream.capture.IAudioSource
import com.ralrorix.stream.capture.ICaptureListener
import com.ralrorix.stream.message.IMessageRouter
import com.ralrorix.stream.model.AudioGain
import com.ralrorix.stream.model.StreamConfig
import com.ralrorix.stream.model.StreamData
import com.ralrorix.stream.model.VideoVolumeSetting
import com.ralrorix.stream.module.BaseModule
import com.ralrorix.stream.utils.AudioRaise
import com.ralrorix.yunxibus.Subscribe

/**
 * 采集模块
 */
class AudioCaptureModule(router: IMessageRouter) :
    BaseModule(router, "AudioCapture") {

    /**
     * The selected source, or null when nothing is selected; findCurrentStream matches it against
     * the map's values to recover its stream.
     */
    private var workSource: IAudioSource? = null

    /**
     * Holds an entry from a successful doAddStream until doRemoveStream or release.
     */
    private val sourceMap = HashMap<Stream, BaseAudioSource>()
    private var watchDog: AudioWatchDog? = null

    //音频buf池
    private var pool: SynchronizedPool<ShareableByteBuffer>? = null

    private var mDataListener: AudioCaptureListener? = null

    private val MSG_ERROR = -1

    /**
     * Last gain requested for each stream, kept even for streams not yet added so that doAddStream
     * can apply it later.
     */
    private val audioStreamGain = HashMap<Stream, Float>()

    override fun onModuleStarted() {
        super.onModuleStarted()
        initialize()
    }

    override fun onModuleStopped() {
        super.onModuleStopped()
        release()
    }

    /**
     * The active source is cleared first, so findCurrentStream returns null and any late non-empty
     * packet is logged and dropped instead of forwarded.
     */
    private fun release() {
        workSource = null
        mDataListener = null
        sourceMap.values.forEach {
            it.stopRecording()
        }
        sourceMap.clear()
        watchDog?.release()
    }

    /**
     * The listener is created first because the watchdog is built around it, and doAddStream later
     * hands the same instance to every source.
     */
    private fun initialize() {
        mDataListener = AudioCaptureListener()
        watchDog = AudioWatchDog(mDataListener!!, allocateListener)
        watchDog?.startWork()
    }

    @Subscribe
    fun requestAddStream(args: StreamConfig) {
        doAddStream(args)
    }

    @Subscribe
    fun requestRemoveStream(args: Stream) {
        doRemoveStream(args)
    }

    @Subscribe
    fun requestSelectAudioStream(args: Stream) {
        doSetStream(args)
    }

    /**
     * The argument is not consulted: whatever source is active gets deselected.
     */
    @Subscribe
    fun requestUnselectAudioStream(args: Stream) {
        doUnsetStream()
    }

    /**
     * 缓存各来源的音频增益，并应用到已添加的来源
     * <p>
     * 来源再次添加时沿用缓存的增益
     */
    @Subscribe
    fun setAudioGain(args: AudioGain) {
        audioStreamGain.put(args.stream, args.gain)
        applyAudioGain(args.stream, args.gain)
    }

    override fun handleModuleInternalMesssage(msg: IMessageRouter.InternalMessage) {

        when (msg.what) {
            MSG_ERROR -> {

                // Errors arrive through the ERROR listener, and the type of obj depends on the id:
                // a Stream for -5, an AudioParam for -3.
                val errorMsg = msg.args as ErrorMsg
                when (errorMsg.id) {
                    -5 -> {

                        val stream = errorMsg.obj as Stream
                        sendMessageOutside(
                            "onAudioNoSupport",
                            Stream(stream.streamFrom, stream.streamId, true)
                        )

                    }
                    -3 -> {

                        // Removing the stream first stops the old USB source and clears it if it
                        // was active, so doSetStream below starts the new instance, which no
                        // longer equals workSource.
                        doRemoveStream(Stream.USB)
                        //重新设置
                        val source = DefaultAudioSource(
                            Stream.USB,
                            allocateListener
                        )
                        val obj = errorMsg.obj as AudioParam
                        source.prepare(obj, mDataListener)
                        sourceMap.put(Stream.USB, source)
                        doSetStream(Stream.USB)

                    }
                }
            }
        }
    }

    inner class ErrorMsg(val id: Int, val obj: Any?)

    private fun applyAudioGain(stream: Stream, factor: Float) {
        /**
         * Factors outside 0 to AudioRaise.MAX_AUDIO_GAIN inclusive are ignored here, and the
         * sources keep their current gain.
         */
        if (factor < 0) return
        if (factor > AudioRaise.MAX_AUDIO_GAIN) return

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sourceMap
                .filter { (sm, source) -> sm == stream }
                .forEach { (_, source) ->
                    source.setRaiseFactor(factor);
                }
        } else {
            sourceMap.filter { (sm, source) -> sm == stream }.forEach {
                it.value.setRaiseFactor(factor)
            }
        }
    }

    /**
     * 查找 指定来源
     */
    private fun matchSource(stream: Stream): BaseAudioSource? {
        return sourceMap[stream]
    }

    /**
     * 打开指定的 音频源
     *
     * @param streamConfig 添加的音频来源
     */
    private fun doAddStream(streamConfig: StreamConfig): Int {
        // Adding a stream that is already present succeeds without touching its prepared source.
        var source = matchSource(streamConfig.stream)
        if (source != null) {

            //已经存在了
            return 0
        }

        source = createAudioSource(streamConfig.stream)
        if (source != null) {
            var f = audioStreamGain.get(streamConfig.stream)
            // Without a cached gain the source starts at 50, the value that processGain leaves
            // unchanged.
            if (f == null) {
                f = 50f
            }
            source.setRaiseFactor(f)
            // The source is stored before prepare runs, and taken out again when prepare fails,
            // so adding the stream again prepares anew.
            sourceMap[streamConfig.stream] = source

            // Both the param and mDataListener must be non-null, so this throws if it runs before
            // initialize or after release.
            val param = streamConfig.param!!
            if (source.prepare(param, mDataListener!!) != 0) {
                sourceMap.remove(streamConfig.stream)
                return -1
            }
            // The error listener is attached only after prepare succeeds, so a failed prepare is
            // reported only by the -1 return value.
            source.setOnErrorListener(ERROR)

            L.d("testAudioCapture", "doAddStream success . ${streamConfig.stream.sourceName}  ")
            return 0
        }
        return -1
    }

    private fun createAudioSource(stream: Stream): BaseAudioSource? {
        // streamFrom 1, 6 and 7 give hardware sources, 4 and 5 give Exo sources with a resampler,
        // and 2 gives USB; any other code yields null, and doAddStream then returns -1.
        when (stream.streamFrom) {
            1,
            6,
            7 -> {
                return HardwareFactory.getHardWareAudioSource(stream, allocateListener)
            }
            4,
            5 -> {
                return HardwareFactory.getExoAudioSource(
                    stream,
                    AudioResampleImpl(),
                    allocateListener
                )

            }
            2 -> {
                return HardwareFactory.getUsbAudioSource(
                    AudioResampleImpl(),
                    allocateListener
                );
            }
        }
        return null
    }

    /**
     * @param stream 要移除的来源
     */
    private fun doRemoveStream(stream: Stream): Int {
        val source = matchSource(stream)
        if (source != null) {
            // The active source goes through doUnsetStream so that workSource is cleared as well
            // as stopped; otherwise the listener would still treat the removed stream as current.
            if (source == workSource) {
                doUnsetStream()
            } else {
                source.stopRecording()
            }
            sourceMap.remove(stream)
            L.d("testAudioCapture", "doRemoveStream ")
        } else {
            return -1
        }
        return 0
    }

    /**
     * 选择激活的音频来源
     */
    private fun doSetStream(stream: Stream): Int {

        val find = matchSource(stream)
        if (find != null) {
            // The identity check keeps an already active source recording instead of restarting
            // it.
            if (workSource == find) return 0

            // The old source is stopped before the new one starts, so on this path two sources are
            // never recording at once.
            watchDog?.startFillEmpty()
            workSource?.stopRecording()
            workSource = find
            find.startRecording()
            L.d("testAudioCapture", "start stream :  ${stream.sourceName}")
        } else {
            return -1
        }
        return 0
    }

    /**
     * 关闭正在使用的 音频路
     */
    private fun doUnsetStream(): Int {
        if (workSource != null) {
            // The stream is looked up before workSource is cleared, because afterwards it can no
            // longer be found; it is used only for the log.
            val tmp = findCurrentStream()
            watchDog?.startFillEmpty()
            workSource?.stopRecording()
            workSource = null
            com.ralrorix.stream.utils.L.d("testAudioCapture", "stop  stream :  ${tmp?.sourceName}")
        }
        return 0
    }

    /**
     * 查找当前正在采集的来源
     */
    @Synchronized
    private fun findCurrentStream(): Stream? {
        // Example: after USB is selected this returns Stream.USB; with nothing selected it returns
        // null.
        return sourceMap.entries.find { workSource == it.value }?.key
    }

    /**
     * Shared by all sources and the watchdog; initAllocate must run before allocate, which
     * dereferences pool without a check.
     */
    private val allocateListener: IAllocator = object : IAllocator {
        override fun allocate(): ShareableByteBuffer? {
            return pool!!.allocate()
        }

        private var size = 0
        override fun getAllocateSize(): Int {
            return size
        }

        //分配buf
        override fun initAllocate(allocateSize: Int) {
            // Asking for the same size again keeps the current pool, and a different size releases
            // it and builds a new one; for example 4096 then 8192 replaces the pool, and 4096
            // again keeps it.
            if (size == allocateSize) {
                return
            }
            size = allocateSize
            pool?.release()
            pool = SynchronizedPool<ShareableByteBuffer>(ByteBufferAllocator(allocateSize, true))
        }

    }

    inner class AudioCaptureListener : ICaptureListener {

        override fun onData(data: AudioData) {
        }

        override fun onData(packet: AudioPacket) {

            // The lock is on the listener instance, so packets from different sources are handled
            // one at a time.
            synchronized(this) {
                val find = findCurrentStream()

                // Example: with USB active, an HDMI packet is logged and dropped, a USB packet is
                // fully processed, and a Stream.EMPTY packet skips the gain, the callback and the
                // feed but still reaches notifyOutputs.
                if (find != packet.stream && packet.stream != Stream.EMPTY) {
                    L.e(
                        "testAudioCapture",
                        "stream not equal :  ${find?.sourceName}    ${packet.stream.sourceName}"
                    )
                } else {
                    if (packet.stream != Stream.EMPTY) {
                        processGain(packet)
                        // This copies limit bytes and assumes the position starts at 0; flip then
                        // rewinds to position 0 with the same limit, so notifyOutputs sees the
                        // same bytes with the gain applied.
                        val data = packet.buf.getData()
                        val lenght = data.limit()
                        val audio = ByteArray(lenght)
                        data.get(audio)

                        data.position(lenght)
                        data.flip()

                        sendMessageOutside(
                            "onAudioDataCallback",
                            StreamData(packet.stream, audio)
                        )
                    }
                    notifyOutputs(packet)
                    if (packet.stream != Stream.EMPTY) {
                        // Only real packets feed the watchdog.
                        watchDog?.feed()
                    }
                }
            }
        } 

        /**
         * Reports whether an Exo source started or stopped capturing, passing -1f as the volume
         * value.
         */
        override fun onExoCaptureAction(stream: Stream, isCapturing: Boolean) {
            if (isCapturing) {
                sendMessageOutside(
                    "videoSetVulume",
                    VideoVolumeSetting(stream, VideoVolumeSetting.AUDIO_PLAY_START, -1f)
                )
            } else {
                sendMessageOutside(
                    "videoSetVulume",
                    VideoVolumeSetting(stream, VideoVolumeSetting.AUDIO_PLAY_STOP, -1f)
                )
            }
        }
    }

    private fun processGain(packet: AudioPacket) {
        // A gain of 50 leaves the buffer untouched, and any other value is applied in place before
        // the bytes are copied.
        if (packet.gain == 50f) {
            return
        }
        //应用增益
        AudioRaise.raise(packet.buf.getData(), packet.gain)
    }

    /**
     * Turns source errors into MSG_ERROR internal messages, which handleModuleInternalMesssage
     * decodes.
     */
    private val ERROR =
        object : IAudioSource.ErrorListener { override fun onError(error: Int, any: Any?) {
            sendMessageInternal(MSG_ERROR, ErrorMsg(error, any))
        } }
}
