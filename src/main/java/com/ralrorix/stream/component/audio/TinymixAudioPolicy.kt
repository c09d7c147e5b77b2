/*
 * One multi-input capture source, created for MULTI_AUDIO, serves HDMI0, HDMI1, MIC, LINE and
 * USB_AUDIO. initialize must run before streams are added or removed, because it registers that
 * source under each of these keys in sourceMap. The selected input is stored on the source itself
 * through setAudioStream and read back by findCurrentStream. Adding one of the four multi streams
 * prepares the shared source with that stream's gain. Removing a stream unsets or stops recording
 * and drops only the USB_AUDIO entry from the map.
 */
package com.ralrorix.stream.component.audio

import com.ralrorix.stream.L
import com.ralrorix.stream.Stream
import com.ralrorix.stream.capture.BaseAudioSource
import com.ralrorix.stream.capture.IAudioSource
import com.ralrorix.stream.capture.ICaptureListener
import com.ralrorix.stream.model.StreamConfig
import com.ralrorix.stream.module.capture.AudioWatchDog

/**
 * Description:通过tinymix采集的音源
 */
class TinymixAudioPolicy : StandardAudioPolicy() {

    /**
     * Built at construction; the !! uses in initSource and findCurrentStream throw
     * NullPointerException if this is null.
     */
    val multiSource: BaseAudioSource? = createAudioSource(Stream.MULTI_AUDIO)

    override fun initialize(watchDog: AudioWatchDog, mDataListener: ICaptureListener, errorListener: IAudioSource.ErrorListener) {
        super.initialize(watchDog, mDataListener, errorListener)
        initSource()
    }

    /**
     * All five keys point at the same object, so a lookup for any of them yields this one source.
     */
    private fun initSource() {
        sourceMap.apply {
            put(Stream.HDMI0, multiSource!!)
            put(Stream.HDMI1, multiSource)
            put(Stream.MIC, multiSource)
            put(Stream.LINE, multiSource)
            put(Stream.USB_AUDIO, multiSource)
        }
    }


    override fun doRemoveStream(stream: Stream): Int {
        matchSource(stream)?.run {
            if (this == workSource) {
                doUnsetStream()
            } else if (findCurrentStream() == stream) {
                stopRecording()
            }
            // The four multi entries stay mapped for reuse, while USB_AUDIO, not counted as multi,
            // loses its entry.
            if (!isMultyAudio(stream)) {
                sourceMap.remove(stream)
            }
        } ?: return -1
        L.d("testAudioCapture", "doRemoveStream ")
        return 0
    }

    override fun doAddStream(streamConfig: StreamConfig): Int {
        if (isMultyAudio(streamConfig.stream)) {
            val source = matchSource(streamConfig.stream)!!
            // A gain of 50 is used when audioStreamGain holds nothing for the stream.
            source.setRaiseFactor(audioStreamGain[streamConfig.stream] ?: 50f)
            // A nonzero result from prepare returns -1 before the error listener is attached.
            if (source.prepare(streamConfig.param!!, mDataListener!!) != 0) return -1
            source.setOnErrorListener(errorListener!!)
        }
        return 0
    }

    private fun isMultyAudio(stream:Stream) = stream == Stream.HDMI0 ||stream == Stream.HDMI1||stream == Stream.MIC||stream == Stream.LINE

    /**
     * 查找当前音源
     */
    @Synchronized
    override fun findCurrentStream(): Stream? {
        return multiSource!!.getAudioStream()
    }

    override fun onSetStream(stream: Stream) {
        multiSource?.setAudioStream(stream)
    }
}
