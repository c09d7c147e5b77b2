/*
 * Captures video from camera, HDMI, USB and custom sources into OpenGL textures and hands them to
 * renderers as shared textures. init() creates an EGL context on a 1x1 offscreen surface and a
 * StreamManager. openCamera or addCustomStream then creates a CameraSceneItem whose SurfaceTexture
 * or PBO-backed texture receives frames. When a stream's first frame arrives,
 * notifyStreamAddSuccess wraps its texture in a ShareTexture, stores it in cameraShareTexture and
 * reports success; consumers reach it through VideoSample under shareLock. The module also
 * forwards camera-control messages to StreamManager, reopens HDMI streams that stay silent, and
 * can copy raw preview frames to outputs for debugging.
 */
package com.ralrorix.stream.module.capture

import android.annotation.SuppressLint
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.opengl.GLES20
import android.opengl.GLES30
import com.ralrorix.stream.OutputConfig
import com.ralrorix.stream.Stream
import com.ralrorix.stream.StreamManager
import com.ralrorix.stream.RalrorixStreamer
import com.ralrorix.stream.buffer.ByteBufferAllocator
import com.ralrorix.stream.buffer.ShareableByteBuffer
import com.ralrorix.stream.buffer.SynchronizedPool
import com.ralrorix.stream.camera.CameraParam
import com.ralrorix.stream.camera.RalrorixCamera
import com.ralrorix.stream.component.convert.OnConvertOutputListener
import com.ralrorix.stream.gles.EglCore
import com.ralrorix.stream.gles.GlUtil
import com.ralrorix.stream.gles.OffscreenSurface
import com.ralrorix.stream.message.IMessageRouter
import com.ralrorix.stream.model.CustomData
import com.ralrorix.stream.model.CustomSurface
import com.ralrorix.stream.model.CustomSurfaceTexture
import com.ralrorix.stream.model.FocusParam
import com.ralrorix.stream.model.MediaFrame
import com.ralrorix.stream.model.StreamConfig
import com.ralrorix.stream.model.StreamFailure
import com.ralrorix.stream.model.VideoVolumeSetting
import com.ralrorix.stream.module.BaseModule
import com.ralrorix.stream.module.renderer.RendererScene
import com.ralrorix.stream.module.renderer.SceneRenderUtil
import com.ralrorix.stream.module.renderer.ShareEglContext
import com.ralrorix.stream.module.renderer.ShareTexture
import com.ralrorix.stream.osslog.OssLogServiceUpload
import com.ralrorix.stream.utils.BooleanWrapper
import com.ralrorix.stream.utils.FpsControl
import com.ralrorix.stream.utils.FpsCounter
import com.ralrorix.stream.utils.IntWrapper
import com.ralrorix.stream.utils.L
import com.ralrorix.yunxibus.Subscribe
import java.nio.ByteBuffer
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Registered as the frame listener on every scene SurfaceTexture, so onFrameAvailable receives
 * frames for all surface-based streams and finds the matching scene by identity.
 */
class VideoCaptureModule(router: IMessageRouter) : BaseModule(router, "VideoCapture"),
    SurfaceTexture.OnFrameAvailableListener {
    /**
     * Internal message id handled in handleModuleInternalMesssage; it drives the HDMI reopen
     * check.
     */
    private val EVENT_HDMI_CHECK_STATUS_INTERNAL = -100
    private val EVENT_CHECK_ACTIVE_INTERNAL = -101
    /**
     * Delay in milliseconds between scheduling an HDMI open and checking whether it produced a
     * frame; the check repeats at this interval.
     */
    private val EVENT_CHECK_STATUS_TIMEOUT = 8000L

    /**
     * Pairs a stream with the ShareTexture published to consumers. Entries are created only by
     * notifyStreamAddSuccess and removed by releaseTexture or release.
     */
    inner class CameraShareTexture(val stream: Stream, var texture: ShareTexture) {
            var timestamp = 0L
    }

    /**
     * Per-stream GL state. On the surface path, textureId backs the SurfaceTexture directly. When
     * useSurface is false, textureId is a 1280x720 image texture filled through the two pboIds,
     * and surfaceTextureId holds the texture behind the SurfaceTexture. The width and height
     * defaults stay in force until onPreviewSizeChange or the custom size listener overwrites
     * them. A timestamp of 0 means no frame has arrived yet.
     */
    inner class CameraSceneItem{
        var stream: Stream? = null
        var textureId = -1
        var surfaceTexture: SurfaceTexture? = null
        var width = 1920
        var height = 1080
        var resolution = 1080
        var rotation = 0
        var interlace = false
        var timestamp = 0L
        var useSurface = true
        val fpsCounter = FpsCounter()
        var pboIds: IntArray? = null
        var surfaceTextureId = -1
        var pboIndex = 0
    }
    /**
     * One entry per opened stream; findSceneById returns the first entry whose stream matches.
     */
    private val cameraScenes = ArrayList<CameraSceneItem>()
    private val cameraShareTexture = CopyOnWriteArrayList<CameraShareTexture>()
    /**
     * Held by onFrameAvailable while it updates textures, and exposed through
     * VideoSample.getShareLock so consumers can synchronize their reads with those updates.
     */
    private val shareLock = Object()
    private var shareEglContext : ShareEglContext? = null

    private var streamManager : StreamManager? = null

    private var mEglCore: EglCore?= null
    private var mOffscreenSurface: OffscreenSurface? = null
    private var videoSample = VideoSample()
    private var fpsCounter = FpsCounter()

    /**
     * Only frames of this stream are copied by debugOutputYuv, and only while debugEnableOutputYuv
     * is true.
     */
    private var debugOutputStreamYuv = Stream.EMPTY
    private var debugYuvOutputFps = 24


    private var debugFpsControl = FpsControl(debugYuvOutputFps)
    /**
     * HDMI streams that were opened but have not yet delivered a first frame. While a stream is
     * present here, the internal check closes and reopens it. The entry is removed by
     * notifyStreamAddSuccess or requestRemoveStream.
     */
    private val hdmiOpenStatus = HashMap<Stream, Long>()
    override fun onModuleStopped() {
        release()
    }
    override fun onModuleStarted() {
        init()
    }
    /**
     * Share textures are invalidated and destroyed before their scenes release the GL textures.
     * Scenes are released with removed=false because cameraScenes is being iterated; the list is
     * cleared once the loop ends. Custom streams also get onCustomVideoStop. The EGL objects are
     * torn down last, after every GL delete has run.
     */
    private fun release() {
        cameraShareTexture.forEach {
            it.texture.invalidObject()
            it.texture.destoryObject()
        }
        cameraShareTexture.clear()

        cameraScenes.forEach {
            streamManager?.closeStream(it.stream!!)
            releaseScene(it, false)

            if (it.stream?.isFromCustom() == true ) {
                sendMessageOutside("onCustomVideoStop", it.stream)
            }
        }
        cameraScenes.clear()
        availableStreams.clear()
        shareableStreams.clear()
        if (mOffscreenSurface != null) {
            mOffscreenSurface!!.release()
            mOffscreenSurface = null
        }
        shareEglContext?.invalidObject()
        shareEglContext?.destoryObject()
        mEglCore?.release()
        mEglCore = null

    }

    /**
     * Streams reported available via onStreamAvailable; noSignal is true exactly while this list
     * has never held or no longer holds any stream.
     */
    private val availableStreams = arrayListOf<Stream>()
    /**
     * Hardware streams that have delivered a first frame; closeCamera uses its emptiness to enter
     * the loading state.
     */
    private val shareableStreams = arrayListOf<Stream>()
    private var noSignal = true
    @Suppress("UNUSED")
    @Subscribe
    fun onStreamAvailable(stream: Stream) {
        if (!isStreamAvailable(stream)) {
            availableStreams.add(stream)

            if (noSignal) {
                noSignal = false
                notifyToRenderWhenSignalChange()
            }
        }
    }

    @Suppress("UNUSED")
    @Subscribe
    fun onStreamDisable(stream: Stream) {
        if (isStreamAvailable(stream)) {
            availableStreams.remove(stream)

            if (availableStreams.isEmpty() && !noSignal) {
                noSignal = true
                notifyToRenderWhenSignalChange()
            }
        }
    }

    private fun notifyToRenderWhenSignalChange() {
        // Sends the current noSignal value. init() calls this too, so the renderer starts in the
        // no-signal state.
        sendMessageOutside("captureStreamSignal", BooleanWrapper(noSignal))
    }

    private var debugEnableOutputYuv = false
    @Suppress("UNUSED")
    @Subscribe
    fun debugEnableOutputYuv(enable: BooleanWrapper) {
        debugEnableOutputYuv = enable.value
    }

    @Suppress("UNUSED")
    @Subscribe
    fun setDebugOutputStreamYuv(stream: Stream) {
        debugOutputStreamYuv = stream
    }

    @Suppress("UNUSED")
    @Subscribe
    fun requestAddStream(args: StreamConfig) {
        L.d("CAMERA_PREVIEW", "${args.stream} open camera .....")
        when (args.stream.streamFrom) {
            0,
            1,
            2,
            4,
            5 -> openCamera(args.stream,args.cameraParam)
        }


        if (args.stream.isFromHdmi()){
            hdmiOpenStatus.put(args.stream, System.currentTimeMillis())
            sendMessageDelayInternal(EVENT_HDMI_CHECK_STATUS_INTERNAL, EVENT_CHECK_STATUS_TIMEOUT,args)
        }
    }
    @Suppress("UNUSED")
    @Subscribe
    fun requestRemoveStream(args: Stream) {
        L.d("CAMERA_PREVIEW", "$args close camera .....")
        if (!args.isAudioOnly){
            closeCamera(args)

            if (!isStreamAvailable(args)) {
                sendMessageOutside("onVideoStreamAddFailed", StreamFailure(args, -10))
            }
        }
        hdmiOpenStatus.remove(args)
    }

    private fun isStreamAvailable(stream: Stream): Boolean {
        return availableStreams.contains(stream)
    }

    @Suppress("UNUSED")
    @Subscribe
    fun pauseVideoAndSeekToBegin(stream: Stream) {
        streamManager?.pause(stream, true)
    }

    @Suppress("UNUSED")
    @Subscribe
    fun pauseVideo(stream: Stream) {
        streamManager?.pause(stream, false)
    }

    @Suppress("UNUSED")
    @Subscribe
    fun resumeVideo(stream: Stream) {
        streamManager?.resume(stream)
    }

    @Suppress("UNUSED")
    @Subscribe
    fun seekToBeginVideo(stream: Stream) {
        streamManager?.seekTo(stream)
    }

    @Suppress("UNUSED")
    @Subscribe
    fun videoSetVulume(v: VideoVolumeSetting) {
        streamManager?.setPlayerVolume(v.stream, v.playState, v.volume, v.isGain)
    }

    /**
     * Accessor handed to consumers by getVideoSource. getShareEglContext throws if called before
     * init() has created the context. findSceneByStream returns null until the stream's first
     * frame has been published.
     */
    inner class VideoSample {
        fun getShareEglContext(): ShareEglContext = shareEglContext!!

        fun findSceneByStream(stream: Stream): ShareTexture? {
            return cameraShareTexture.firstOrNull { stream == it.stream }?.texture
        }

        fun getShareLock(): Object = shareLock
    }

    @Suppress("UNUSED")
    @Subscribe
    fun getVideoSource(): VideoSample {
        return videoSample
    }

    @Suppress("UNUSED")
    @Subscribe
    fun setCameraFlash(param: CameraParam): Boolean {
        // Returns false for non-camera streams, or when no StreamManager exists yet.
        return if (param.stream.isFromCamera()) {
            streamManager?.setFlashType(param) ?: false
        } else {
            false
        }
    }
    @Suppress("UNUSED")
    @Subscribe
    fun setWhiteBlance(white: IntWrapper): Int {

        streamManager?.setWhiteBlance(Stream.USB, white.value)
        return 0
    }
    @Suppress("UNUSED")
    @Subscribe
    fun autoWhiteBlance(auto: IntWrapper): Int {
        streamManager?.autoWhiteBlance(Stream.USB, auto.value)
        return 0
    }
    @Suppress("UNUSED")
    @Subscribe
    fun setBrightnesss(brightnesss: IntWrapper): Int {
        streamManager?.setBrightnesss(Stream.USB, brightnesss.value)
        return 0
    }
    @Suppress("UNUSED")
    @Subscribe
    fun setSharpness(sharpness: IntWrapper): Int {
        streamManager?.setSharpness(Stream.USB, sharpness.value)
        return 0
    }
    @Suppress("UNUSED")
    @Subscribe
    fun setContrast(contrast: IntWrapper): Int {
        streamManager?.setContrast(Stream.USB, contrast.value)
        return 0
    }
    @Suppress("UNUSED")
    @Subscribe
    fun setSaturation(saturation: IntWrapper): Int {
        streamManager?.setSaturation(Stream.USB, saturation.value)
        return 0
    }
    @Suppress("UNUSED")
    @Subscribe
    fun setTwinkle(saturation: IntWrapper): Int {
        streamManager?.setTwinkle(Stream.USB, saturation.value)
        return 0
    }
    @Suppress("UNUSED")
    @Subscribe
    fun setBacklight(saturation: IntWrapper): Int {
        streamManager?.setBacklight(Stream.USB, saturation.value)
        return 0
    }
    @Suppress("UNUSED")
    @Subscribe
    fun setImageStable(saturation: IntWrapper): Int {
        streamManager?.setImageStable(Stream.USB, saturation.value)
        return 0
    }
    @Suppress("UNUSED")
    @Subscribe
    fun setExpAutoMode(exp: IntWrapper): Int {
        streamManager?.setExpAutoMode(Stream.USB, exp.value)
        return 0
    }
    @Suppress("UNUSED")
    @Subscribe
    fun setExpAutoPriority(expAuto: IntWrapper): Int {
        streamManager?.setExpAutoPriority(Stream.USB, expAuto.value)
        return 0
    }
    @Suppress("UNUSED")
    @Subscribe
    fun setFocusDistances(focusDistances: IntWrapper): Int {
        streamManager?.setFocusDistances(Stream.USB, focusDistances.value)
        return 0
    }
    @Suppress("UNUSED")
    @Subscribe
    fun setAutoFocusMode(autoFocusMode: IntWrapper): Int {
        streamManager?.setAutoFocusMode(Stream.USB, autoFocusMode.value)
        return 0
    }
    @Suppress("UNUSED")
    @Subscribe
    fun setZoom(zoom: IntWrapper): Int {
        streamManager?.setZoom(Stream.USB, zoom.value)
        return 0
    }

    @Suppress("UNUSED")
    @Subscribe
    fun setCameraParam(param: CameraParam) {
        streamManager?.setCameraParams(param)
        L.d("setCameraParam-km","setCameraParam=   ${param.stream.streamFrom.toString()}")
    }

    @Suppress("UNUSED")
    @Subscribe
    fun setCameraFocus(param: FocusParam) {
        if (param.stream.isFromCamera()) {
            val item = findSceneById(param.stream)!!
            val fs = computeFocus(param, item.width, item.height)
            streamManager?.setFocus(param.stream,fs[0],fs[1],param.callback)
        }

    }
    @Suppress("UNUSED")
    @Subscribe
    fun addProcessStream(process:Stream){
        var item = findSceneById(process)
        if (item == null){
            item = createScene(process)
            if (item.useSurface) {
                item.surfaceTextureId = item.textureId
                item.textureId = GlUtil.createImageTexture(1280, 720)
                item.pboIds = GlUtil.prepareTwoPboIds(1280, 720)
                item.useSurface = false
            }
        }

        item.rotation = 270
        val texture = CustomSurfaceTexture(item.surfaceTexture!!, customViewSizeChangeListener)
        sendMessageOutside("onCustomVideoStart", CustomSurface(process, texture))
    }

    @Suppress("UNUSED")
    @Subscribe
    fun addCustomStream(cs: Stream) {
        val item = findSceneById(cs) ?: createScene(cs)
        val texture = CustomSurfaceTexture(item.surfaceTexture!!, customViewSizeChangeListener)

        sendMessageOutside("onCustomVideoStart", CustomSurface(cs, texture))
    }

    @Suppress("UNUSED")
    @Subscribe
    fun removeCustomStream(stream : Stream) {
        closeCustomScene(stream)

        sendMessageOutside("onCustomVideoStop", stream)
    }
    /**
     * Updates the scene size and then resizes matching share textures. The ?: return fires only
     * when no scene exists, because the let block's last statement is an assignment and yields
     * Unit, not null.
     */
    private val customViewSizeChangeListener = object : RalrorixStreamer.OnCustomViewSizeChanged {
        override fun onCustomViewSizeChange(stream: Stream, width: Int, height: Int) {
            findSceneById(stream)?.let {
                it.width = width
                it.height = height
            }?:return

            cameraShareTexture.filter { stream == it.stream }.forEach {
                it.texture.updateTextureSize(width, height)
            }
        }
    }
    @Suppress("UNUSED")
    @Subscribe
    fun setUseVTCamera(use : BooleanWrapper){
        streamManager?.setUseVTCamera(use.value)
    }

    @Suppress("UNUSED")
    @Subscribe
    fun setUseSystemUsbCamera(use: BooleanWrapper) {
        streamManager?.setUseSystemUsbCamera(use.value)
    }

    @Suppress("UNUSED")
    @Subscribe
    fun setEnableDataCallback(enable : BooleanWrapper){
        streamManager?.setEnableDataCallback(enable.value)
    }

    /**
     * HDMI check: an entry still in hdmiOpenStatus means no first frame arrived within the delay,
     * so the stream is closed, reopened and checked again. The cycle repeats until a frame arrives
     * or the stream is removed.
     */
    override fun handleModuleInternalMesssage(msg: IMessageRouter.InternalMessage) {
        when(msg.what){
            EVENT_HDMI_CHECK_STATUS_INTERNAL -> {
                var args = msg.args as StreamConfig
                if (hdmiOpenStatus[args.stream] == null)
                    return

                L.d("CAMERA_PREVIEW", "${args.stream}  ${EVENT_CHECK_STATUS_TIMEOUT} pass but not preview so reopen camera .....")
                closeCamera(args.stream)
                openCamera(args.stream,args.cameraParam)
                sendMessageDelayInternal(EVENT_HDMI_CHECK_STATUS_INTERNAL, EVENT_CHECK_STATUS_TIMEOUT,args)
            }
        }
    }
    //CUSTOM SOURCE DATA
    @Suppress("UNUSED")
    @Subscribe
    fun  onCustomDataCallback(custom: CustomData){
        findSceneById(custom.stream)?.let {
            if (it.timestamp == 0L) {
                notifyStreamAddSuccess(it, false)
            }
            val texture =  cameraShareTexture.firstOrNull { item -> it.stream == item.stream }
            texture?.texture?.invalidObject()
            updateUsbFrameToTexture(it,custom.data)
            texture?.texture?.reuseObject()
        }?:return
    }
    /**
     * Under shareLock, each scene owning this SurfaceTexture latches the new image and pushes it
     * to its share texture. On a first frame the share texture does not exist yet when looked up,
     * so notifyStreamAddSuccess publishes it and only later frames update it. A RuntimeException
     * is logged and swallowed, so the FPS counters still count that scene.
     */
    override fun onFrameAvailable(surfaceTexture: SurfaceTexture?) {
        synchronized(shareLock) {
            cameraScenes.filter { surfaceTexture == it.surfaceTexture }.forEach {
                try {
                    val start =  System.currentTimeMillis()
                    val texture = cameraShareTexture.firstOrNull { item -> it.stream == item.stream }
                    it.surfaceTexture?.updateTexImage()
                    // Wall-clock milliseconds scaled to nanoseconds, for example 1500 ms becomes
                    // 1,500,000,000.
                    val timestamp = System.currentTimeMillis()*1000*1000
                    texture?.texture?.updateTexture(true, timestamp)


                    if (it.timestamp == 0L) {
                        notifyStreamAddSuccess(it)
                        L.d("VIDEO_CAPTURE", "releaseTexture   :  ${cameraShareTexture.size}")
                    }

                    val end = System.currentTimeMillis()
                    it.timestamp = System.currentTimeMillis()
                    val timeout = System.currentTimeMillis()
                    L.debug("RalroRixMax-FPS","Video DEAW_TIME CAPTURE TIME_USE( ${end- start} ) ${it.stream}")

                }catch (e:RuntimeException){
                    e.printStackTrace()
                }
                it.fpsCounter.count()
                fpsCounter.count()
            }
        }

        // Reporting runs outside the lock at most once per 5000 ms; because startTime starts at 0,
        // the first frame reports immediately.
        val timeout = System.currentTimeMillis()
        if (timeout - startTime >= 5000) {
            fpsCounter.update()
            cameraScenes.forEach {
                it.fpsCounter.update()
                L.debug("RalroRixMax-FPS","Video FPS_LISTENER CAPTURE FPS_USE( ${it.fpsCounter.fps} ALL ${it.fpsCounter.totalFps} ) ${it.stream}")
                OssLogServiceUpload.getInstance()
                    .setCaptureLog(OssLogServiceUpload.getInstance().getFPSLogFormat(5000.toString(), it.fpsCounter.totalFps.toString(), it.fpsCounter.fps.toString()))
                it.fpsCounter.reset()
            }
            fpsCounter.reset()
            startTime = timeout
        }

    }
    private var startTime: Long = 0

    private var usbStartTime: Long = 0
    /**
     * The offscreen surface is made current before anything else so that later GL calls on this
     * thread have a context. These include texture creation in createScene and the PBO uploads.
     * The share context is derived from this core, so textures created here are visible to
     * consumers using it.
     */
    private fun init() {
        mEglCore = EglCore(null, EglCore.FLAG_RECORDABLE, true)
        mOffscreenSurface = OffscreenSurface(mEglCore!!, 1, 1)
        mOffscreenSurface!!.makeCurrent()
        shareEglContext = ShareEglContext(mEglCore?.shareContext()!!)


        streamManager = StreamManager()

        notifyToRenderWhenSignalChange()
    }

    private fun findSceneById(stream: Stream): CameraSceneItem? {
        return cameraScenes.firstOrNull { it.stream == stream }
    }

    @SuppressLint("Recycle")
    private fun createScene(stream: Stream): CameraSceneItem {
        val item = CameraSceneItem()
        item.stream = stream

        if (stream == Stream.USB && RalrorixCamera.isAndroid9() && !RalrorixCamera.isSc66Business()) {
            item.textureId = GlUtil.createImageTexture(1280, 720)
            item.pboIds = GlUtil.prepareTwoPboIds(1280, 720)
            item.useSurface = false
            // 创建帧数据surface用来接收数据
            val surfaceTextureId = GlUtil.createTextureObject()
            item.surfaceTexture = SurfaceTexture(surfaceTextureId)
            item.surfaceTextureId = surfaceTextureId
        } else {
            item.textureId = GlUtil.createTextureObject()
            item.surfaceTexture = SurfaceTexture(item.textureId)
        }

        L.d("VIDEO_CAPTURE","first add stream   :  ${item} " +" ${stream}")
        item.surfaceTexture?.setOnFrameAvailableListener(this)
        cameraScenes.add(item)
        return item;
    }

    /**
     * The share texture is released before the scene so its wrapper is invalidated before the GL
     * textures behind it are deleted.
     */
    private fun closeCustomScene(stream: Stream) {
        cameraScenes.firstOrNull{ it.stream == stream }?.let {
            releaseTexture(stream)
            releaseScene(it)
        }
    }

    /**
     * Reuses or creates the scene. Rotation comes from param when given, else the scene keeps its
     * current value. useUsbRender is true only for USB scenes on the PBO path.
     */
    private fun openCamera(stream: Stream, param: CameraParam?) {
        L.d("VIDEO_CAPTURE","openCamera   :  ${stream}"+"  ${param?.rotation}")

        val item = findSceneById(stream) ?: createScene(stream)
        item.rotation = param?.rotation ?: item.rotation

        if (param != null)
            param.useUsbRender = (stream == Stream.USB) && !item.useSurface

        streamManager?.openStream(stream, param, item.surfaceTexture, cameraCallback,handler)
    }

    private val cameraCallback = object : RalrorixCamera.CameraCallback {

        // resolution changes only for heights 576 and 480; other heights keep the previous value.
        // For rotation 90 or 270 the scene size is swapped, so 1920x1080 at rotation 90 becomes
        // 1080x1920. Other rotation values leave the scene size unchanged, and share textures
        // always receive the unswapped size.
        override fun onPreviewSizeChange(
            stream: Stream,
            width: Int,
            height: Int,
            interlace: Boolean,
            rotation: Int?
        ) {
            L.d("RalrorixPhoneCamera", "RalrorixCamera.CameraCallback stream=${stream.sourceName} width=$width height =$height")
            findSceneById(stream)?.interlace = interlace
            if(height==576){
                findSceneById(stream)?.resolution = 576
            }else if (height==480){
                findSceneById(stream)?.resolution = 480
            }
            if (rotation != null) {
                findSceneById(stream)?.rotation = rotation
            }
            findSceneById(stream)?.rotation?.let {
                when (it) {
                    270, 90 -> {
                        findSceneById(stream)?.width = height
                        findSceneById(stream)?.height = width
                    }
                    0, 180 -> {
                        findSceneById(stream)?.width = width
                        findSceneById(stream)?.height = height
                    }
                }
            }

            cameraShareTexture.filter { stream == it.stream }.forEach {
                it.texture.updateTextureSize(width, height)
            }
        }

        // For USB, the share texture is published as non-hardware while the scene's timestamp is
        // still 0. The timestamp itself is set elsewhere, by onFrameAvailable or
        // updateUsbFrameToTexture.
        override fun onPreviewFrame(stream: Stream, data: ByteArray?) {
            if (stream == Stream.USB) {
                val cameraSceneItem = findSceneById(Stream.USB) ?: return
                if (cameraSceneItem.timestamp == 0L) {
                    notifyStreamAddSuccess(cameraSceneItem, false)
                }
            }

            debugOutputYuv(stream, data)
        }

        // Failure code -100 is reported only for streams that were never reported available.
        override fun onCameraDisabled(stream: Stream) {
            L.d("VIDEO_CAPTURE","stream disabled   :  ${stream}")
            if (!isStreamAvailable(stream)) {
                sendMessageOutside("onVideoStreamAddFailed", StreamFailure(stream, -100))
            }
        }

        override fun onCameraAvailable(stream: Stream) {

        }

        override fun onDeviceOpenFailure(stream: Stream, error: Int) {
            L.d("VIDEO_CAPTURE","stream open failed   :  ${stream}")
            sendMessageOutside("onVideoStreamAddFailed", StreamFailure(stream, error))
        }

        override fun onReconnectionFailure(stream: Stream, error: Int) {
            L.d("VIDEO_CAPTURE","stream reconnect failed   :  ${stream}")
            sendMessageOutside("onVideoStreamAddFailed", StreamFailure(stream, error))
        }

        override fun onStreamNoSupport(stream: Stream) {
            sendMessageOutside("onVideoNoSupport", stream)
        }
    }

    /**
     * Allocates output frames from the debug pool and forwards converted buffers to outputs,
     * stamped with the current time in milliseconds.
     */
    private val rotationAllocateListener = object : OnConvertOutputListener {
        override fun allocOneFrame(): ShareableByteBuffer? {
            return pool!!.allocate()
        }

        override fun onConverted(data: ShareableByteBuffer, type: OutputConfig.OutputType) {
            val mediaFrame = MediaFrame()
            mediaFrame.data = data
            mediaFrame.pts = System.currentTimeMillis()
            notifyOutputs(mediaFrame)
        }
    }

    /**
     * Invalidates and then destroys the first matching share texture before dropping it from the
     * list; nothing happens when none exists.
     */
    private fun releaseTexture(stream: Stream) {
        L.d("VIDEO_CAPTURE","releaseTexture   :  ${stream}")
        val sceneTexture = cameraShareTexture.firstOrNull { it.stream == stream }
        sceneTexture?.texture?.invalidObject()
        sceneTexture?.texture?.destoryObject()
        if (sceneTexture != null) {
            cameraShareTexture.remove(sceneTexture)
        }

    }

    private  var isLoading : Boolean = false
    /**
     * Does nothing when the stream has no scene. When the last shareable hardware stream closes
     * while a signal is present, the loading state is entered once. notifyStreamAddSuccess clears
     * it when a hardware stream next delivers.
     */
    private fun closeCamera(stream: Stream) {
        L.d("VIDEO_CAPTURE","closeCamera :  ${stream}")
        val item = cameraScenes.firstOrNull { it.stream == stream }
        if (item != null) {
            releaseTexture(stream)
            streamManager?.closeStream(item.stream!!)
            releaseScene(item)
            shareableStreams.remove(stream)

            if (shareableStreams.isEmpty() && !noSignal && !isLoading) {
                isLoading = true
                notifyRenderWhenLoadingStreams()
            }
        }
    }
    private fun notifyRenderWhenLoadingStreams() {

        sendMessageOutside("captureStreamLoading", BooleanWrapper(isLoading))

    }
    /**
     * The listener is detached before release so no more frames reach onFrameAvailable. The
     * external texture and PBOs are deleted only if they were created. Pass removed=false while
     * iterating cameraScenes.
     */
    private fun releaseScene(scene: CameraSceneItem, removed: Boolean = true) {
        L.d("VIDEO_CAPTURE","releaseScene   :  ${scene.stream}  ${scene} ${removed}")
        scene.surfaceTexture?.setOnFrameAvailableListener(null)
        scene.surfaceTexture?.release()
        GlUtil.releaseTexture(scene.textureId)
        if (scene.surfaceTextureId != -1) {
            GlUtil.releaseTexture(scene.surfaceTextureId)
        }
        scene.pboIds?.let { GLES20.glDeleteBuffers(it.size, it, 0) }
        if (removed) {
            cameraScenes.remove(scene)
        }
    }

    /**
     * Maps the tap point (x, y) from a view of param.w x param.h into preview pixel coordinates,
     * using the inverse of the preview-to-view transform.
     */
    private fun computeFocus(param: FocusParam, width: Int, height: Int): FloatArray {
        val matrix = computeOverlayTransform(param.w, param.h, width, height)
        val fs = floatArrayOf(param.x, param.y)
        matrix.mapPoints(fs)
        return fs
    }

    /**
     * Scales the preview to the fitted size fs and centres it in the view, then inverts the
     * result. For example, with a 1920x1080 preview and fs 960x540 in a 960x540 view, the scale is
     * 0.5 and the offset 0, so view point (480,270) maps back to (960,540).
     */
    private fun computeOverlayTransform(
        viewWidth: Int,
        viewHeight: Int,
        previewWidth: Int,
        previewHeight: Int
    ): Matrix {
        val screenToTexture = Matrix()
        val fs = SceneRenderUtil.computeItemSceleWidthAndHeifght(
            previewWidth,
            previewHeight,
            viewWidth,
            viewHeight
        )
        screenToTexture.postScale(fs[0] / previewWidth.toFloat(), fs[1] / previewHeight.toFloat())
        screenToTexture.postTranslate(
            (viewWidth - fs[0]) / 2F,
            (viewHeight - fs[1]) / 2F
        )

        val textureToScreen = Matrix()
        screenToTexture.invert(textureToScreen)
        return textureToScreen
    }

    private var pool : SynchronizedPool<ShareableByteBuffer>? = null
    /**
     * When the pool has no free buffer, allocate returns null and the frame is dropped.
     */
    private fun debugOutputYuv(stream: Stream, data: ByteArray?) {
        if(!debugEnableOutputYuv) return
        if (stream != debugOutputStreamYuv) return

        if (data != null) {
            checkDebugOutputYuvAllocateSize(stream)
            val oneFrameYuvData = pool!!.allocate()
            if (oneFrameYuvData != null){
                oneFrameYuvData.getData(true).put(data)
                val mediaFrame = MediaFrame()
                mediaFrame.data = oneFrameYuvData
                mediaFrame.pts = System.currentTimeMillis()
                notifyOutputs(mediaFrame)
            }
        }
    }

    private var allocateSize = 0
    /**
     * Pool buffers hold width*height*3/2 bytes, so 1920x1080 gives 3,110,400. The pool is rebuilt
     * only when that size changes, and it returns false when the stream has no scene.
     */
    private fun checkDebugOutputYuvAllocateSize(stream: Stream): Boolean {
        val scene = findSceneById(stream)
        if (scene != null){
            val dataSize = scene.width * scene.height * 3 / 2

            if (allocateSize != dataSize) {
                allocateSize = dataSize
                pool = SynchronizedPool(ByteBufferAllocator(allocateSize, true))
            }
            return pool != null
        } else
            return false
    }

    /**
     * Ends the HDMI check for this stream and publishes its texture with the scene's current size,
     * rotation, interlace flag and hardwareTexture flag. Hardware streams join shareableStreams
     * and end the loading state. Non-custom streams announce onVideoStreamAddSuccess through the
     * router.
     */
    private fun notifyStreamAddSuccess(scene: CameraSceneItem, hardwareTexture: Boolean = true) {
        if (scene.stream != null)
            hdmiOpenStatus.remove(scene.stream!!)
        val texture =  RendererScene.Texture(scene.textureId, scene.width, scene.height, hardwareTexture, scene.interlace)
        texture.rotation = scene.rotation
        cameraShareTexture.add(CameraShareTexture(scene.stream!!, ShareTexture(texture)))

        if (scene.stream?.isHardwareStream() == true && scene.stream != null) {
            shareableStreams.add(scene.stream!!)
            if (isLoading) {
                isLoading = false
                notifyRenderWhenLoadingStreams()
            }
        }
        if (scene.stream?.isFromCustom() == false) {
            getRouter().sendMessage(
                IMessageRouter.EventMessage(
                    "onVideoStreamAddSuccess", getId(),
                    scene.stream!!
                )
            )
        }
    }

    /**
     * Double-buffered PBO upload. The index advances, the texture is filled from the PBO written
     * on the previous call, and the new data goes into the other PBO. The texture therefore lags
     * one call behind: with pboIndex 0 it becomes 1, the texture reads PBO 1 and the data lands in
     * PBO 0. data must be non-null and the scene must have pboIds.
     */
    private fun updateUsbFrameToTexture(scene: CameraSceneItem, data: ByteArray?) {
        val start = System.currentTimeMillis()
        scene.timestamp = start
        scene.pboIndex = (scene.pboIndex + 1) % 2
        val pboNextIndex = (scene.pboIndex + 1) % 2
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, scene.textureId)
        GLES30.glBindBuffer(GLES30.GL_PIXEL_UNPACK_BUFFER, scene.pboIds?.get(scene.pboIndex)!!)
        // The null pointer is an offset into the bound unpack buffer. The upload reads a fixed
        // 1280x720 RGBA region, which is 3,686,400 bytes.
        GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, 1280, 720, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, null)

        GLES30.glBindBuffer(GLES30.GL_PIXEL_UNPACK_BUFFER, scene.pboIds?.get(pboNextIndex)!!)
        // Re-specifying the store with a null pointer discards the old contents before mapping,
        // sized to this frame's byte count.
        GLES30.glBufferData(GLES30.GL_PIXEL_UNPACK_BUFFER, data!!.size, null, GLES20.GL_STREAM_DRAW)
        val start_map = System.currentTimeMillis()
        //内存映射
        val byteBuffer: ByteBuffer = GLES30.glMapBufferRange(GLES30.GL_PIXEL_UNPACK_BUFFER, 0, data.size, GLES30.GL_MAP_WRITE_BIT or GLES30.GL_MAP_INVALIDATE_BUFFER_BIT) as ByteBuffer
        val endMap = System.currentTimeMillis()
        byteBuffer.rewind()
        byteBuffer.put(data)
        GLES30.glUnmapBuffer(GLES30.GL_PIXEL_UNPACK_BUFFER)

        // Unbinding keeps later texture uploads from reading out of this PBO.
        GLES30.glBindBuffer(GLES30.GL_PIXEL_UNPACK_BUFFER, 0)
        val end = System.currentTimeMillis()
        scene.fpsCounter.count()

        // usbStartTime is shared by all scenes, so FPS is logged and reset at most about once per
        // second across every PBO scene.
        if (start - usbStartTime > 1000) {
            scene.fpsCounter.update()
            L.d(
                getName(),
                "usb  pbo upload  fps ${scene.fpsCounter.fps}  total fps ${scene.fpsCounter.totalFps}"
            )
            usbStartTime = start
            scene.fpsCounter.reset()
        }


    }
    private var pboIndex = 0
}
