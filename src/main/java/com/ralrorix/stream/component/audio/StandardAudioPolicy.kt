/*
 * Keeps one audio source per Stream in sourceMap and lets only workSource record, feeding its data
 * to the listener given in initialize. A stream is first added, which creates its source through
 * HardwareFactory and prepares it. It is then selected with doSetStream, which stops the previous
 * source and starts the chosen one; doUnsetStream and doRemoveStream stop it again. Gain factors
 * are kept in audioStreamGain, so a stream added later picks up its last setting, and
 * doErrorAction rebuilds the USB source from scratch.
 */
package com.ralrorix.stream.component.audio

import android.os.Build

import com.ralrorix.stream.HardwareFactory
import com.ralrorix.stream.IAllocator
import com.ralrorix.stream.Stream
import com.ralrorix.stream.capture.AudioParam
import com.ralrorix.stream.capture.BaseAudioSource
import com.ralrorix.stream.capture.DefaultAudioSource
import com.ralrorix.stream.capture.IAudioSource
import com.ralrorix.stream.capture.ICaptureListener
import com.ralrorix.stream.model.StreamConfig
import com.ralrorix.stream.module.capture.AudioResampleImpl
import com.ralrorix.stream.module.capture.AudioWatchDog
import com.ralrorix.stream.module.capture.rebuild.AudioCaptureModule1
import com.ralrorix.stream.utils.AudioRaise
import com.ralrorix.stream.utils.L

/**
 * 每个Stream对应一个AudioSource，只录制当前选中的那个
 */
open class StandardAudioPolicy : IAudioPolicy {
    private var watchDog: AudioWatchDog? = null

    val sourceMap: HashMap<Stream, BaseAudioSource> = HashMap<Stream, BaseAudioSource>()
    val audioStreamGain = HashMap<Stream, Float>()

    var mDataListener: ICaptureListener? = null

    var errorListener: IAudioSource.ErrorListener? = null
    /**
     * The source that is currently recording; findCurrentStream maps it back to its key, and null
     * means nothing is recording.
     */
    var workSource: BaseAudioSource? = null
    private val allocator = AudioBufferAllocator()

    fun getAllocator(): IAllocator {
        return allocator
    }

    override fun initialize(
        watchDog: AudioWatchDog,
        mDataListener: ICaptureListener,
        errorListener: IAudioSource.ErrorListener,
    ) {
        this.watchDog = watchDog
        this.mDataListener = mDataListener
        this.errorListener = errorListener
    }

    /**
     * 添加AudioSource
     */
    override fun doAddStream(streamConfig: StreamConfig): Int {
        // A stream that was already added is reported as a success without being prepared again.
        if (matchSource(streamConfig.stream) != null) {
            return 0
        }
        createAudioSource(streamConfig.stream)?.let {
            // Uses the last gain stored by applyAudioGain, or 50 if none was set for this stream.
            it.setRaiseFactor(audioStreamGain[streamConfig.stream] ?: 50f)
            sourceMap.put(streamConfig.stream, it)
            // The source is put into the map before prepare; param and mDataListener must be
            // non-null, so initialize has to run first.
            val prepare = it.prepare(streamConfig.param!!, mDataListener!!)
            if (prepare == 0) {
                it.setOnErrorListener(errorListener!!)
                L.d("testAudioCapture", "doAddStream success . " + streamConfig.stream.sourceName + "  ")
                return 0
            }
            // A source that failed to prepare is not kept, so adding the stream again prepares anew.
            sourceMap.remove(streamConfig.stream)
        }
        // Reached when prepare fails or when createAudioSource gives null for a stream it does not
        // handle.
        return -1
    }

    /**
     * 删除AudioSource
     */
    override fun doRemoveStream(stream: Stream): Int {
        val source = matchSource(stream)
        source?.let {
            // Removing the recording source goes through doUnsetStream, so workSource is cleared
            // as well.
            if (it == workSource) {
                doUnsetStream()
            } else {
                it.stopRecording()
            }
            sourceMap.remove(stream)
            L.d("testAudioCapture", "doRemoveStream " )
            return 0
        }
        return -1
    }

    /**
     * 设置源
     *
     * */
    override fun doSetStream(stream: Stream): Int {
        matchSource(stream)?.let {
            // The subclass hook runs even when the stream is already selected.
            onSetStream(stream)
            // Selecting the current stream again returns 0 without restarting its source.
            if (stream == findCurrentStream()) {
                return 0
            }
            watchDog?.startFillEmpty()
            //清空之前的数据。
            workSource?.stopRecording()
            workSource = it
            workSource!!.startRecording()
            L.d("testAudioCapture", "start stream :  " + stream.sourceName)
            return 0
        }
        return -1
    }

    open fun onSetStream(stream: Stream) {

    }

    override fun doUnsetStream(): Int {
        if (workSource != null) {
            val stream = findCurrentStream()
            watchDog?.startFillEmpty()
            //清空之前的数据。
            workSource?.stopRecording()
            workSource = null
            L.d("testAudioCapture", "stop  stream :  " + stream?.sourceName)
        }
        return 0
    }

    @Synchronized
    override fun findCurrentStream(): Stream? {
        // This is a reverse lookup by value: with no workSource, or one not in the map, no entry
        // matches and null is returned.
        for (entry in sourceMap.entries.iterator()) {
            if (workSource == entry.value) {
                return entry.key
            }
        }
        return null
    }

    override fun doErrorAction(error: AudioCaptureModule1.ErrorMsg): Int {
        // Drops the old USB source, stopping it and clearing workSource if it was recording. It
        // then builds a DefaultAudioSource with its own allocator from the AudioParam in error.obj
        // and selects it.
        doRemoveStream(Stream.USB_AUDIO)
        val source = DefaultAudioSource(Stream.USB_AUDIO, AudioBufferAllocator())
        source.prepare(error.obj as AudioParam, mDataListener)
        sourceMap.put(Stream.USB_AUDIO, source)
        doSetStream(Stream.USB_AUDIO)
        return 0
    }

    override fun release(): Int {
        // Every source is stopped and forgotten, so streams must be added again before use.
        for (value in sourceMap.values) {
            value.stopRecording()
        }
        sourceMap.clear()
        return 0
    }

    fun matchSource(stream: Stream): BaseAudioSource? {
        return sourceMap.get(stream)
    }

    /**
     * Multi-audio streams are checked first. Then HDMI, mic and line streams give hardware sources,
     * USB gives USB, and network and local give Exo. Any other source gives null.
     */
    fun createAudioSource(stream: Stream): BaseAudioSource? {
        if (stream.isMultyAudio()) {
            return HardwareFactory.getHardWareAudioSource(getAllocator())
        }
        when (stream.streamFrom) {
            Stream.STREAM_FROM_HDMI, Stream.STREAM_FROM_MIC, Stream.STREAM_FROM_LINE -> {
                return HardwareFactory.getHardWareAudioSource(stream, getAllocator())
            }

            Stream.STREAM_FROM_USB -> {
                return HardwareFactory.getUsbAudioSource(AudioResampleImpl(), getAllocator())
            }

            Stream.STREAM_FROM_NETWORK, Stream.STREAM_FROM_LOCAL -> {
                return HardwareFactory.getExoAudioSource(
                    stream,
                    AudioResampleImpl(),
                    getAllocator()
                )
            }
        }
        return null
    }

    override fun applyAudioGain(stream: Stream, factor: Float) {
        // The factor is stored before the range check, so an out-of-range value such as -1 is not
        // applied now but is passed to setRaiseFactor when the stream is next added.
        audioStreamGain[stream] = factor
        if (factor < 0 || factor > AudioRaise.MAX_AUDIO_GAIN) {
            return
        }
        // Both branches set the factor on the sources of this stream: on API N and above they
        // match by each source's own stream, and below that by map key.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sourceMap.filter { it.value.stream == stream }.forEach {
                it.value.setRaiseFactor(factor)
            }
        } else {
            val sources = LinkedHashMap<Stream, BaseAudioSource>()
            for (audioSource in sourceMap.entries) {
                if (audioSource.key == stream) {
                    sources.put(audioSource.key, audioSource.value)
                }
            }
            for (source in sources.values) {
                source.setRaiseFactor(factor)
            }
        }
    }
}
