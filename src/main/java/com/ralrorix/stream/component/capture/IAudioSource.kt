/*
 * Defines the control contract for an audio capture source: prepare with parameters and a data
 * listener, then start, read, stop and release, each returning an int status code.
 */
package com.ralrorix.stream.component.capture

import com.ralrorix.stream.model.AudioParam

/**
 * 音频采集接口类
 */
interface IAudioSource {

    /**
     * 音源状态
     */
    var state: AudioSourceState

    /**
     * Implementations compare states with < and >=, so declaration order carries meaning.
     */
    enum class AudioSourceState {
        STATE_UNINITIALIZED,
        STATE_PREPARED,
        STATE_STARTED,
        STATE_STOPPED
    }

    //region 音源控制接口

    fun prepare(param: AudioParam, listener: ICaptureDataListener?): Int


    fun release(): Int


    fun start(): Int


    fun stop(): Int

    fun read(): Int

    //endregion
}
