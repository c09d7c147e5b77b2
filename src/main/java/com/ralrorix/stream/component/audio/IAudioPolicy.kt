/*
 * Declares the contract an audio capture policy follows to map Streams to audio sources, choose
 * which one records, apply gain and recover from errors.
 */
package com.ralrorix.stream.component.audio

import com.ralrorix.stream.Stream
import com.ralrorix.stream.capture.IAudioSource
import com.ralrorix.stream.capture.ICaptureListener
import com.ralrorix.stream.model.StreamConfig
import com.ralrorix.stream.module.capture.AudioWatchDog
import com.ralrorix.stream.module.capture.rebuild.AudioCaptureModule1

interface IAudioPolicy {
    /**
     * Stores the listeners that StandardAudioPolicy later dereferences, so this must run before
     * doAddStream.
     */
    fun initialize(
        watchDog: AudioWatchDog,
        mDataListener: ICaptureListener,
        errorListener: IAudioSource.ErrorListener,
    )

    /**
     * 添加AudioSource
     */
    fun doAddStream(config: StreamConfig): Int

    /**
     * 删除AudioSource
     */
    fun doRemoveStream(stream: Stream): Int

    fun findCurrentStream(): Stream?

    /**
     * 设置StreamType
     */
    fun doSetStream(stream: Stream): Int

    fun doUnsetStream(): Int

    /**
     * error.obj carries the AudioParam that StandardAudioPolicy uses to rebuild a source.
     */
    fun doErrorAction(error: AudioCaptureModule1.ErrorMsg): Int

    /**
     * 释放资源
     */
    fun release(): Int

    fun applyAudioGain(stream: Stream, factor: Float)
}
