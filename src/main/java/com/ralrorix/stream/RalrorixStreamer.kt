/*
 * Declares the contract of a streaming engine, with no implementation. initStreamer takes a
 * Context and an optional MediaConfig and RalrorixConfig, both defaulting to null, and returns a
 * nullable array of Stream. Other methods open and close sources (cameras, two HDMI inputs, USB,
 * video files or URLs), compose and preview them through streams and render surfaces, and send the
 * result to publishing, recording or raw data outputs. Most operations return an Int, while
 * listeners and nested callback types carry stream state, publish state and frame data back to
 * callers.
 */
package com.ralrorix.stream

import android.content.Context
import android.graphics.Bitmap
import android.view.TextureView

import com.ralrorix.stream.buffer.ShareableByteBuffer
import com.ralrorix.stream.model.CameraConfig
import com.ralrorix.stream.model.CustomSurfaceTexture
import com.ralrorix.stream.model.DisplaySetting
import com.ralrorix.stream.model.MediaConfig
import com.ralrorix.stream.model.PublishTraffic
import com.ralrorix.stream.model.RecordConfig

interface RalrorixStreamer {

    /**
     * 设置streamerListener
     */
    fun setStreamListener(streamListener: OnStreamListener)

    /**
     * 设置预览截屏数据回调
     */
    fun setDebugOutputListener(debugListener: DebugDataOutputListener)

    /**
     * 设置Demuxer完成回调
     */
    fun setDebugOnDemuxerCompletedListener(l: DebugOnDemuxerCompleted)

    /**
     * 设置publishListener
     */
    fun setOnPublishListener(l: OnPublishListener?)

    /**
     * 设置输出帧率
     */
    fun setOutputFps(fps: Int): Int


    /**
     * 设置OSS日志监听
     */
    fun setOssLogLisener(ossLogClientLisener: IOssLogClientLisener?)

    /**
     * 初始化StreamerSdk
     */
    fun initStreamer(
        context: Context,
        config: MediaConfig? = null, ralrorixConfig: RalrorixConfig? = null
    ): Array<Stream>?

    /**
     * 调试:开启编码前YUV数据保存
     */
    fun debugEnableSaveYuvBeforeEncode(enable: Boolean): Int

    /**
     * 调试:YUV文件路径
     */
    fun debugSetYuvFilePath(debugFilePath: String?)

    /**
     * 调试:设置原始数据源Stream
     */
    fun debugSetOriginStream(stream: Stream): Int

    /**
     * 调试:保存绿幕处理数据
     */
    fun debugSaveGreenProcess()

    /**
     * 开始数据输出
     */
    fun startOutput(outputConfig: OutputConfig): Int

    /**
     * 停止数据输出
     */
    fun stopOutput(): Int

    /**
     * 添加数据输出回调
     */
    fun addOutput(type: OutputConfig.OutputType, l: OnDataOutputListener)

    /**
     * 移除数据输出回调
     */
    fun removeOutput(type: OutputConfig.OutputType, l: OnDataOutputListener)

    /**
     * 添加自定义图层
     */
    fun addCustomStream(custom: Stream, listener: OnCustomViewRenderer)

    /**
     * 开始绿幕
      */
    fun startGreenProcess(stream: Stream):Stream

    /**
     * 停止绿幕
     */
    fun stopGreenProcess(): Int

    /**
     * 移除自定义图层
     */
    fun removeCustomStream(custom: Stream)

    /**
     * 打开摄像头
     */
    fun openCamera(
        back: Boolean,
        previewWidth: Int,
        previewHeight: Int,
        param: CameraConfig?
    ): Int

    /**
     * 开始视频推流
     */
    fun startPublish(config: PublishConfig): Int

    /**
     * 停止推流
     */
    fun stopPublish(): Int

    /**
     * 开始视频录制
     */
    fun startRecord(config: RecordConfig): Int

    /**
     * 停止视频录制
     */
    fun stopRecord(): Int

    /**
     * 暂停播放视频
     */
    fun pauseVideo(stream: Stream, isSeekToBegin: Boolean = true)

    /**
     * 恢复播放视频
     */
    fun resumeVideo(stream: Stream)

    /**
     * 视频跳转
     */
    fun seekVideo(stream: Stream)

    /**
     * 添加RenderSurface
     */
    fun addRenderSurface(surface: TextureView?, setting: DisplaySetting? = null): Int

    /**
     * 移除RenderSurface
     */
    fun removeRenderSurface(surfaceId: Int): Int

    /**
     * 释放资源
     */
    fun release(sync: Boolean = false): Int

    /**
     * 添加Stream
     */
    fun addStream(stream: Stream): Int

    fun removeStream(stream: Stream): Int

    /**
     * 设置音频增益
     */
    fun setAudioGain(stream: Stream, gain: Float): Int

    fun selectAudioSource(stream: Stream): Int

    /**
     * 设置影音播放音量
     */
    fun setAudioPlayVolume(volume: Int)

    /**
     * 开启HDMI2输入
     */
    fun openHdmi2(resolution: Resolution = Resolution.RESOLUTION_720): Int

    fun closeHdmi2(): Int

    /**
     * Default arguments declared in an interface carry over to implementations, which in Kotlin
     * cannot redeclare them, so leaving out resolution here, in openHdmi2 or in openUsb means
     * RESOLUTION_720.
     */
    fun openHdmi1(resolution: Resolution = Resolution.RESOLUTION_720): Int

    fun closeHdmi1(): Int

    /**
     * isFromNetwork defaults to true here, while closeVideo has no default and must be given it
     * explicitly.
     */
    fun openVideo(url: String, isFromNetwork: Boolean = true): Int

    fun closeUsb(): Int
    fun openUsb(resolution: Resolution = Resolution.RESOLUTION_720): Int
    fun closeVideo(videoId: Int, isFromNetwork: Boolean): Int

    /**
     * Takes a back flag to choose the camera, as openCamera does.
     */
    fun closeCamera(back: Boolean): Int

    fun getSceneRender(): ISceneRender

    fun getCameraProxy(): ICamera


    /**
     * Passed to addCustomStream; the start callback receives a CustomSurfaceTexture and the end
     * callback receives nothing.
     */
    interface OnCustomViewRenderer {
        fun onCustomViewRendererStart(surfaceTexture: CustomSurfaceTexture)
        fun onCustomViewRendererEnd()
    }

    /**
     * A fun interface, so a Kotlin lambda can be passed wherever it is expected, as in
     * setDebugOutputListener.
     */
    fun interface DebugDataOutputListener {
        /**
         * Bitmap回调
         */
        fun onDebugOutput(bitmap: Bitmap)
    }

    fun interface DebugOnDemuxerCompleted {
        /**
         * Demuxer completed
         */
        fun onDemuxerCompleted()
    }

    /**
     * Registered per OutputConfig.OutputType through addOutput and removed with removeOutput;
     * dataType reports which type a buffer belongs to.
     */
    fun interface OnDataOutputListener {
        /**
         * 数据输出回调
         */
        fun onDataOutput(dataType: OutputConfig.OutputType, data: ShareableByteBuffer)
    }

    interface OnCustomViewSizeChanged{
        fun onCustomViewSizeChange(stream: Stream, width: Int, height: Int)
    }


    /**
     * Stream状态回调
     */
    interface OnStreamListener {
        fun onStreamAdded(stream: Stream)
        fun onStreamDisable(stream: Stream)
        fun onStreamAvailable(stream: Stream)
        /**
         * reason is typed Any, so a handler has to check its runtime type before using it.
         */
        fun onStreamFailed(stream: Stream, reason: Any)
        fun onVideoNoSupport(stream: Stream)
        fun onAudioNoSupport(stream: Stream)
        /**
         * Frame data arrives here as a plain ByteArray, unlike the ShareableByteBuffer given to
         * OnDataOutputListener.
         */
        fun onStreamDataCallback(stream: Stream, data: ByteArray)
    }

    /**
     * setOnPublishListener accepts null for this listener.
     */
    interface OnPublishListener {
        fun onPublishStreamStatusChange(status: PublishState)
        fun onPublishInfo(info: PublishTraffic)
    }

    /**
     * Only two values; RESOLUTION_720 is the default for both HDMI inputs and for USB.
     */
    enum class Resolution {
        RESOLUTION_1080, RESOLUTION_720
    }

    /**
     * These values are passed to onPublishStreamStatusChange.
     */
    enum class PublishState {
        CONNECTING, RECONNECT, CONNECTED, FAILED
    }
}

// Callers also read these two as properties.
val RalrorixStreamer.sceneRender: ISceneRender get() = getSceneRender()
/**
 * Both properties have no backing field, so every read calls the getter method again rather than
 * caching its result.
 */
val RalrorixStreamer.cameraProxy: ICamera get() = getCameraProxy()
