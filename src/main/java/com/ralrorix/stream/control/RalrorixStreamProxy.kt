/*
 * Implements the streamer API as a facade that moves work onto its own handler thread and drives
 * numbered processing modules through a message router. Most public calls pack their arguments
 * into a Message for ralrorixHandler, whose callback YUNXICALLBACK runs the matching Internal
 * method; a few calls go straight to the router, so they are not queued behind pending handler
 * work. The Internal methods create, link and stop modules through ModuleManager. They keep the
 * flags isPublish, isRecording, isEncoding and isOutputing so that one shared pair of encoders can
 * feed both publishing and recording. Events coming back from modules reach uiHandler and are
 * dispatched by name to the @Subscribe methods, which forward them to the listeners the caller
 * registered; initStreamer must run before the other calls, and release tears everything down.
 */
package com.ralrorix.stream.control

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.hardware.Camera
import android.os.Handler
import android.os.HandlerThread
import android.view.TextureView

import com.blankj.utilcode.util.Utils
import com.ralrorix.stream.ICamera
import com.ralrorix.stream.IOssLogClientLisener
import com.ralrorix.stream.ISceneRender
import com.ralrorix.stream.L
import com.ralrorix.stream.OutputConfig
import com.ralrorix.stream.PublishConfig
import com.ralrorix.stream.Stream
import com.ralrorix.stream.RalrorixBusIndex
import com.ralrorix.stream.RalrorixConfig
import com.ralrorix.stream.RalrorixStreamer
import com.ralrorix.stream.RalrorixStreamer.*
import com.ralrorix.stream.camera.CameraParam
import com.ralrorix.stream.ffmpeg.FfmpegLibrary
import com.ralrorix.stream.message.IMessageHandler
import com.ralrorix.stream.message.IMessageRouter
import com.ralrorix.stream.message.MessageLooper
import com.ralrorix.stream.model.AudioGain
import com.ralrorix.stream.model.CameraConfig
import com.ralrorix.stream.model.CustomStream
import com.ralrorix.stream.model.CustomSurface
import com.ralrorix.stream.model.DemuxerConfig
import com.ralrorix.stream.model.DisplaySetting
import com.ralrorix.stream.model.GreenProcessSetting
import com.ralrorix.stream.model.MediaConfig
import com.ralrorix.stream.model.OutputModel
import com.ralrorix.stream.model.PublishMsg
import com.ralrorix.stream.model.RecordConfig
import com.ralrorix.stream.model.StreamConfig
import com.ralrorix.stream.model.StreamData
import com.ralrorix.stream.model.StreamFailure
import com.ralrorix.stream.model.SurfaceParam
import com.ralrorix.stream.model.VideoVolumeSetting
import com.ralrorix.stream.model.View
import com.ralrorix.stream.module.ThreadManager
import com.ralrorix.stream.module.hotplug.HotplugChecker
import com.ralrorix.stream.osslog.OssLogServiceUpload
import com.ralrorix.stream.util.Constants
import com.ralrorix.stream.utils.BooleanWrapper
import com.ralrorix.stream.utils.IntWrapper
import com.ralrorix.yunxibus.Subscribe
import com.ralrorix.yunxibus.RalrorixBus

/**
 * Acts as both the worker thread and the control-side message handler: the constructor starts the
 * thread, binds ralrorixHandler to its looper and registers this instance with the router under
 * MODULE_CONTROL, so isMessageCouldHandle and getModuleHandler answer for that id.
 */
internal class RalrorixStreamProxy : HandlerThread("ralrorix streamer"), RalrorixStreamer, IMessageHandler {
    /**
     * The camera and scene-render wrappers share the router, ralrorixHandler and MODULE_CONTROL;
     * getCameraProxy and getSceneRender return these same instances for the life of the proxy.
     */
    private val cameraProxy: CameraProxy
    private val sceneRender: ISceneRender
    /**
     * Created with USB detection enabled. Periodic checking starts in MSG_INIT only on box
     * configurations with isUseHotplugCheck set, and release stops it.
     */
    private val hotplugChecker: HotplugChecker
    /**
     * Application context saved by initStreamer. startHotplugCheck and release dereference it with
     * !!, so initStreamer must come first; release sets it back to null.
     */
    private var androidContext:Context?=null
    /**
     * Encoding settings that initStreamer fills with defaults when the caller passes none.
     * startEncode later overwrites this with the config that encoding actually started with, and
     * checkEncodeConfigChanged compares against that value.
     */
    private var mediaConfig: MediaConfig? = null
    /**
     * Never null once initStreamer has run, because a default-built config replaces a missing one.
     * Before that, checkAndCreateModule treats a null config as allowing the audio modules.
     */
    private var ralrorixConfig: RalrorixConfig? = null
    /**
     * A single router shared with moduleManager, the camera and scene proxies and the hotplug
     * checker. Every EventMessage sent from this class is tagged with MODULE_CONTROL.
     */
    private var messageRouter = MessageLooper()

    /**
     * Handler for module events, returned by getModuleHandler; the constructor decides which
     * thread it runs on.
     */
    private val uiHandler: Handler
    /**
     * Bound to this thread's looper. Every Internal method and every change to the four state
     * flags below runs through it, so those steps never race each other.
     */
    private val ralrorixHandler: Handler
    /**
     * Copied from RalrorixConfig.isUseLandscape in initStreamer. It selects rotation 0 or 270 in
     * generateCameraParam and the 1920x1080 or 1080x1920 default size for surfaceless renders.
     */
    private var isLandScape = true
    /**
     * Holds one listener per output type. addOutput and removeOutput write it on the caller's
     * thread, and onOutputDataCallback reads it; data for a type with no entry is dropped.
     */
    private val ralrorixOutputs = HashMap<OutputConfig.OutputType, OnDataOutputListener>()

    /**
     * Worker service handed to each module that ModuleManager creates here. It is started in the
     * constructor and released during MSG_RELEASE.
     */
    private var executor = ThreadManager()
    private var moduleManager = ModuleManager(messageRouter)

    /**
     * isRecording and isPublish stop their start and stop paths from running twice. isEncoding
     * tracks the shared encoders: whichever of publish or record comes first starts them, and they
     * are stopped only when neither is left.
     */
    private var isRecording = false
    private var isPublish = false
    private var isEncoding = false
    /**
     * Guards startOutputInternal and stopOutputInternal, and changes only when the OUTPUT_YUV
     * module check succeeds.
     */
    private var isOutputing = false

    private var onStreamListener: OnStreamListener? = null
    private var onPublishlistener: OnPublishListener? = null
    private var debugDemuxerListener: DebugOnDemuxerCompleted? = null
    private var debugDataOutputListener: DebugDataOutputListener? = null

    /**
     * Debug settings read by startEncode and stopEncode. A null debugFilePath turns the debug path
     * off, the literal "input" taps live capture of debugInputStream, and any other value is
     * treated as a file to demux.
     */
    private var debugEnableSaveSourceYuv = false
    private var debugInputStream = Stream.EMPTY
    private var debugFilePath: String? = null

    /**
     * The config of the recording in progress, kept so startPublishInternal can restart that
     * recording with a new encoder config. It is set and cleared together with isRecording, so it
     * is non-null exactly while recording.
     */
    private var cachedRecordConfig: RecordConfig? = null

    /**
     * Passed with every sendMessageWithCallback call. It is assigned at the end of the
     * constructor, and YUNXICALLBACK reads it only when it handles a message.
     */
    private val MESSAGE_CALLBACK: MessageCallbackImpl

    /**
     * Dispatches ralrorixHandler messages by what. Each branch casts obj to the type its sender
     * put there, so sender and branch must agree. The callback always returns true, so every
     * message counts as handled, including codes that have no branch.
     */
    private val YUNXICALLBACK = Handler.Callback { message ->
        when (message.what) {
            // Sets up the baseline modules. Video capture gets three flags from ralrorixConfig,
            // but only if it could be created. The renderer comes next, then audio according to
            // the device type.
            MSG_INIT -> {
                if (checkAndCreateModule(VIDEOCAPTURE)) {
                    this@RalrorixStreamProxy.messageRouter.sendMessageWithCallback(
                        IMessageRouter.EventMessage(
                            "setUseVTCamera",
                            MODULE_CONTROL,
                            BooleanWrapper(
                                ralrorixConfig?.isUseVTCamera ?: false
                            )
                        ),
                        MESSAGE_CALLBACK
                    )
                    this@RalrorixStreamProxy.messageRouter.sendMessageWithCallback(
                        IMessageRouter.EventMessage(
                            "setUseSystemUsbCamera",
                            MODULE_CONTROL,
                            BooleanWrapper(
                                ralrorixConfig?.isUseSystemUsbLibrary ?: false
                            )
                        ),
                        MESSAGE_CALLBACK
                    )
                    this@RalrorixStreamProxy.messageRouter.sendMessageWithCallback(
                        IMessageRouter.EventMessage(
                            "setEnableDataCallback",
                            MODULE_CONTROL,
                            BooleanWrapper(
                                ralrorixConfig?.enableDataCallback ?: false
                            )
                        ),
                        MESSAGE_CALLBACK
                    )
                }

                checkAndCreateModule(RENDERER)
                // On a box, audio capture is linked to an audio player and hotplug checking may
                // start; on other devices only audio capture is created. Both audio checks return
                // false when isEnableAudioCaptureAndPlay is off, which skips the link.
                if (ralrorixConfig?.isRalrorixBox ?: false) {
                    if (ralrorixConfig!!.isUseHotplugCheck) this@RalrorixStreamProxy.startHotplugCheck()
                    if (checkAndCreateModule(AUDIOCAPTURE) && checkAndCreateModule(AUDIOPLAYER)) {
                        this@RalrorixStreamProxy.moduleManager.linkModule(AUDIOCAPTURE, AUDIOPLAYER)
                    }
                } else {
                    checkAndCreateModule(AUDIOCAPTURE)
                }

                // The true default applies only when ralrorixConfig is null, which cannot happen
                // here because initStreamer sets it before sending MSG_INIT.
                this@RalrorixStreamProxy.messageRouter.sendMessageWithCallback(
                    IMessageRouter.EventMessage(
                        "enableAudioRecording",
                        MODULE_CONTROL,
                        BooleanWrapper(
                            ralrorixConfig?.isEnableAudioCaptureAndPlay ?: true
                        )
                    ),
                    MESSAGE_CALLBACK
                )
                FfmpegLibrary.initLibrary()
            }
            // Each remaining branch unpacks obj and calls the matching Internal method, so all of
            // that work runs on this thread in queue order.
            MSG_ADD_SURFACE -> addRenderSurfaceInternal(message.obj as SurfaceParam)

            MSG_ADD_STREAM -> addStreamInternal(message.obj as StreamConfig)

            MSG_REMOVE_STREAM -> removeStreamInternal(message.obj as Stream)

            MSG_SELECT_AUDIO -> selectAudioSourceInternal(message.obj as Stream)

            MSG_SET_AUDIOGAIN -> setAudioGainInternal(message.obj as AudioGain)

            MSG_REMOVE_SURFACE -> removeRenderSurfaceInternal(message.obj as Int)

            MSG_START_PUBLISH -> startPublishInternal(message.obj as PublishConfig)

            MSG_START_RECORD -> startRecordInternal(message.obj as RecordConfig)

            // Modules are released while this handler is still registered with the router. The
            // executor they ran on is shut down after them. quitSafely then ends the looper once
            // the messages already due have run, including the runnable posted by waitDone.
            MSG_RELEASE -> {
                this@RalrorixStreamProxy.moduleManager.releaseAllModule()
                this@RalrorixStreamProxy.unRegisterMessageHandler()
                this@RalrorixStreamProxy.executor.release()
                this@RalrorixStreamProxy.quitSafely()
            }
            MSG_STOP_RECORD -> stopRecordInternal()

            MSG_STOP_PUBLISH -> stopPublishInternal()

            MSG_START_OUTPUT -> startOutputInternal(message.obj as OutputConfig)

            MSG_STOP_OUTPUT -> stopOutputInternal()

            MSG_ADD_OUTPUT -> addOutputInternal(message.obj as OutputConfig.OutputType)

            MSG_REMOVE_OUTPUT -> removeOutputInternal(message.obj as OutputConfig.OutputType)

            // HDMI and USB opens build a CameraParam from the Resolution through
            // generateCameraParam. They attach the media config's audio parameters, or none when
            // mediaConfig is null.
            MSG_OPEN_HDMI0 -> {
                val resolution = message.obj as Resolution
                val stream = StreamConfig(
                    Stream.HDMI0,
                    generateCameraParam(Stream.HDMI0, resolution),
                    if (mediaConfig != null) mediaConfig!!.audioParam else null
                )
                addStreamInternal(stream)
            }
            MSG_OPEN_HDMI1 -> {
                val res = message.obj as Resolution
                val conf = StreamConfig(
                    Stream.HDMI1,
                    generateCameraParam(Stream.HDMI1, res),
                    if (mediaConfig != null) mediaConfig!!.audioParam else null
                )
                addStreamInternal(conf)
            }
            // Only the USB open also sets the application context on its audio parameters.
            MSG_OPEN_USB -> {
                val res = message.obj as Resolution
                val audioParam = if (mediaConfig != null) mediaConfig!!.audioParam else null
                if (audioParam != null) {
                    audioParam.context = androidContext
                }
                val config = StreamConfig(Stream.USB, generateCameraParam(Stream.USB, res), audioParam)
                addStreamInternal(config)
            }
            // Phone cameras open with video only: the audio parameter is null.
            MSG_OPEN_CAMERA -> {
                val param = message.obj as CameraParam
                val stream = StreamConfig(param.stream, param, null)
                addStreamInternal(stream)
            }
            MSG_OPEN_VIDEO -> {
                val stream = message.obj as StreamConfig
                addStreamInternal(stream)
            }
            MSG_START_PROCESS -> {
                val setting = message.obj as GreenProcessSetting
                startGreenProcessInternal(setting)
            }
            MSG_STOP_PROCESS -> stopGreenProcessInternal()
        }
        true
    }

    init {
        // start() must come before reading looper. HandlerThread.getLooper returns null for a
        // thread that has not started, and otherwise waits until the looper exists.
        this.start()
        // Created without an explicit looper, so this handler is bound to the looper of the thread
        // that constructs the proxy, and that thread must have one. Each message it receives must
        // carry an IMessageRouter.ModuleMessage, whose event name picks the @Subscribe method to
        // run.
        this.uiHandler = Handler(Handler.Callback { message ->
            val msg = message.obj as IMessageRouter.ModuleMessage
            handleModuleMessage(msg)
            true
        })

        this.ralrorixHandler = Handler(this.looper, YUNXICALLBACK)
        this.sceneRender = SceneRenderIProxy(this.messageRouter, this.ralrorixHandler, MODULE_CONTROL)
        this.cameraProxy = CameraProxy(this.messageRouter, this.ralrorixHandler, MODULE_CONTROL)

        this.hotplugChecker = HotplugChecker(this.messageRouter, null)

        this.hotplugChecker.enableUsbDetect(true)
        this.executor.work()

        // Registering lets the router deliver module events to this instance, and MSG_RELEASE
        // undoes it. The bus index added next provides the subscriber lookup used by
        // handleModuleMessage and isMessageCouldHandle.
        this.messageRouter.registgerMessageHandler(MODULE_CONTROL, this.javaClass, this)
        RalrorixBus.addIndex("com.ralrorix.stream", RalrorixBusIndex())

        MESSAGE_CALLBACK = MessageCallbackImpl()
    }

    /**
     * Tells the listener first. It then closes the stream only when auto stream open is allowed,
     * mirroring onStreamAvailable, which opens streams under the same setting.
     */
    @Subscribe
    fun onStreamDisable(stream: Stream) {
        L.d("CAMERA_PREVIEW", "$stream disavailable so close......")
        if (onStreamListener != null)
            onStreamListener!!.onStreamDisable(stream)

        if (ralrorixConfig != null && ralrorixConfig!!.isAllowAutoStreamOpen) {
            removeStream(stream)
        }
    }

    @Subscribe
    fun onVideoStreamAddFailed(failure: StreamFailure) {
        if (onStreamListener != null)
            onStreamListener!!.onStreamFailed(failure.stream, failure.error)
    }

    /**
     * Looks up the renderer stored by addCustomStream. An event for a stream that was never added,
     * or has already stopped, is ignored.
     */
    @Subscribe
    fun onCustomVideoStart(custom: CustomSurface) {
        val stream = customStreams.get(custom.stream)
        if (stream != null && stream.listener != null) {
            stream.listener!!.onCustomViewRendererStart(custom.surfaceTexture)
        }
    }

    /**
     * Removes the entry while notifying, so the end callback runs at most once for each
     * addCustomStream. This is the only place entries leave customStreams.
     */
    @Subscribe
    fun onCustomVideoStop(stream: Stream) {
        val customStream = customStreams.remove(stream)
        if (customStream != null && customStream.listener != null) {
            customStream.listener!!.onCustomViewRendererEnd()
        }
    }

    @Subscribe
    fun onVideoStreamAddSuccess(stream: Stream) {
        L.d("CAMERA_PREVIEW", "ui handle stream add.....")
        if (this.onStreamListener != null) {
            this.onStreamListener!!.onStreamAdded(stream)
        }
    }

    /**
     * Auto-open goes through addStream, which accepts only USB, HDMI0, HDMI1, MIC and LINE. Any
     * other stream returns -1 there and is only reported to the listener.
     */
    @Subscribe
    fun onStreamAvailable(stream: Stream) {
        L.d("CAMERA_PREVIEW", "$stream available so open......")
        if (ralrorixConfig != null && ralrorixConfig!!.isAllowAutoStreamOpen) {
            addStream(stream)
        }
        if (this.onStreamListener != null) {
            this.onStreamListener!!.onStreamAvailable(stream)
        }
    }

    /**
     * An unsupported video or audio stream is always closed, whatever the auto-open setting;
     * onAudioNoSupport below does the same.
     */
    @Subscribe
    fun onVideoNoSupport(stream: Stream) {
        if (this.onStreamListener != null) {
            this.onStreamListener!!.onVideoNoSupport(stream)
        }
        removeStream(stream)
    }

    @Subscribe
    fun onAudioNoSupport(stream: Stream) {
        if (this.onStreamListener != null) {
            this.onStreamListener!!.onAudioNoSupport(stream)
        }
        removeStream(stream)
    }

    /**
     * Turns router publish messages into a PublishState. A subtype other than the four listed
     * keeps the FAILED default, so an unknown code is reported as a failure. Traffic statistics
     * are forwarded only when data is non-null, and other message types are ignored.
     */
    @Subscribe
    fun onPublishStatusChanged(status: PublishMsg) {
        if (status.type==PublishMsg.TYPE_PUBLISH_STATE) {
            var publishState: PublishState = PublishState.FAILED
            when (status.subType) {
                PublishMsg.SUBTYPE_CONNECTING -> publishState = PublishState.CONNECTING
                PublishMsg.SUBTYPE_RECONNECT -> publishState = PublishState.RECONNECT
                PublishMsg.SUBTYPE_CONNECTED -> publishState = PublishState.CONNECTED
                PublishMsg.SUBTYPE_SEND_FAILED -> publishState = PublishState.FAILED
            }

            if(this.onPublishlistener != null)
                this.onPublishlistener!!.onPublishStreamStatusChange(publishState)
        }else if (status.type==PublishMsg.TYPE_TRAFFIC_STATISTICS&&status.data != null) {
                if(this.onPublishlistener != null)
                    this.onPublishlistener!!.onPublishInfo(status.data)
        }
    }

    @Subscribe
    fun onAudioDataCallback(data: StreamData) {
        if (this.onStreamListener != null) {
            this.onStreamListener!!.onStreamDataCallback(data.stream, data.data)
        }
    }

    /**
     * Sent straight to the router instead of through ralrorixHandler, so it is not queued behind
     * pending open or publish messages. The 0 returned says nothing about the outcome.
     */
    override fun setOutputFps(fps: Int): Int {
        this.messageRouter.sendMessageWithCallback(IMessageRouter.EventMessage("requestOutputFps", MODULE_CONTROL, IntWrapper(fps)), this.MESSAGE_CALLBACK)
        return 0
    }

    /**
     * The custom stream is generated and returned at once, before the handler thread tries to
     * create and link the green process module. If that setup fails, nothing here reports it.
     */
    override fun startGreenProcess(stream: Stream): Stream {
        val customStream = Stream.generateCustomStream()
        val msg = this.ralrorixHandler.obtainMessage(MSG_START_PROCESS, GreenProcessSetting(stream, customStream))
        this.ralrorixHandler.sendMessage(msg)
        return customStream
    }

    override fun stopGreenProcess(): Int {
        val msg = this.ralrorixHandler.obtainMessage(MSG_STOP_PROCESS)
        this.ralrorixHandler.sendMessage(msg)
        return 0
    }

    @Subscribe
    fun onOutputDataCallback(data: OutputModel) {
        val listener = ralrorixOutputs[data.type]
        listener?.onDataOutput(data.type, data.buffer)
    }

    @Subscribe
    fun debugOutputDataCallback(bmp: Bitmap) {
        if (this.debugDataOutputListener != null) {
            this.debugDataOutputListener!!.onDebugOutput(bmp)
        }
    }

    /**
     * Invokes every subscriber on this instance that the com.ralrorix.stream index registers for
     * msg.event, passing msg.args; the result is whatever the bus returns.
     */
    private fun handleModuleMessage(msg: IMessageRouter.ModuleMessage): Any? {
        return RalrorixBus.findAndInvokeAllSubscribers("com.ralrorix.stream", this, msg.event, msg.args)
    }

    private fun unRegisterMessageHandler() {
        this.messageRouter.unRegisterMessageHandler(MODULE_CONTROL, this.javaClass)
    }

    /**
     * For example, RESOLUTION_720 in portrait gives a 1280x720 preview at rotation 270.
     * Resolutions other than 720 and 1080 keep CameraParam's default preview size. Only the USB
     * stream receives the context.
     */
    private fun generateCameraParam(id: Stream, resolution: Resolution): CameraParam {
        val param = CameraParam(id)
        param.rotation = if (isLandScape) 0 else 270
        if (resolution == Resolution.RESOLUTION_720) {
            param.preViewWidth = 1280
            param.preViewHeight = 720
        } else if (resolution == Resolution.RESOLUTION_1080){
            param.preViewWidth = 1920
            param.preViewHeight = 1080
        }
        if (id==Stream.USB) {
            param.context = androidContext
        }
        return param
    }

    /**
     * Audio capture and player requests are refused when audio capture and play is disabled.
     * Because startEncode requires AUDIOCAPTURE, that setting also keeps publishing and recording
     * from starting. Every other id goes to ModuleManager with the shared executor service.
     */
    private fun checkAndCreateModule(moduleId: Int): Boolean {
        if (moduleId == AUDIOCAPTURE || moduleId == AUDIOPLAYER) {
            if (ralrorixConfig != null && !ralrorixConfig!!.isEnableAudioCaptureAndPlay) return false
        }
        return this.moduleManager.checkAndCreateModule(moduleId, this.executor.service)
    }

    private fun startHotplugCheck() {
        this.hotplugChecker.startHotplugCheck(this.androidContext!!)
    }

    /**
     * Stores both configs before posting MSG_INIT, because the init branch reads them on the
     * handler thread. The default encoding is 1920x1080 at 24 fps with a 48-frame GOP, which means
     * a key frame every two seconds. Video runs at 1024*3000 = 3,072,000 bps and audio at 1024*96
     * = 98,304 bps.
     */
    override fun initStreamer(context: Context, config: MediaConfig?, ralrorixConfig: RalrorixConfig?): Array<Stream>? {
        Constants.setCtx(context)
        mediaConfig = config
        this.ralrorixConfig = ralrorixConfig
        this.androidContext = context.applicationContext
        if (this.ralrorixConfig == null) {
            this.ralrorixConfig = RalrorixConfig.Builder().build()
        }
        isLandScape = this.ralrorixConfig!!.isUseLandscape
        Utils.init(this.androidContext as Application)
        if (mediaConfig == null) {
            mediaConfig = MediaConfig.Builder()
                .setEncodeResolution(1920, 1080)
                .setFps(24).setGopSize(48).setVideoBps((1024 * 3000).toLong())
                .setAudioBps((1024 * 96).toLong()).setBitrateMode(MediaConfig.BitrateMode.AUTO_CQ)
                .setAudioParam(44100, 2, 2).build()
        }
        ralrorixHandler.sendMessage(ralrorixHandler.obtainMessage(MSG_INIT))
        // Boxes return null; phones return the streams found by getAvaibleStreamFromPhone.
        if (this.ralrorixConfig!!.isRalrorixBox) return null
        return this.getAvaibleStreamFromPhone()
    }

    /**
     * MIC is always listed. Exactly two cameras are taken as one back and one front. With one
     * camera, or with three or more, only camera 0 is inspected and listed by its facing, so a
     * three-camera phone reports MIC plus a single camera.
     */
    private fun getAvaibleStreamFromPhone(): Array<Stream> {
        var streams: Array<Stream>
        val count = Camera.getNumberOfCameras()
        if (count == 2) {
            streams =
                arrayOf(Stream.MIC, Stream.CAMERA_BACK, Stream.CAMERA_FRONT)
        } else if (count == 0) {
            streams = arrayOf(Stream.MIC)
        } else {
            val info = Camera.CameraInfo()
            Camera.getCameraInfo(0, info)
            streams =
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) arrayOf(Stream.MIC, Stream.CAMERA_FRONT) else arrayOf(Stream.MIC, Stream.CAMERA_BACK)
        }
        return streams
    }

    /**
     * A null TextureView sets isEmpty on the SurfaceParam, and if its width or height is 0 it gets
     * 1920x1080 in landscape or 1080x1920 in portrait. The id is read straight from the
     * SurfaceParam, so it is returned before the handler thread adds the surface, and it is
     * returned even if that add later does nothing.
     */
    override fun addRenderSurface(surface: TextureView?, setting: DisplaySetting?): Int {
        var displaySetting = setting
        if (displaySetting == null) {
            displaySetting = DisplaySetting(40, false, false)
        }
        val isEmpty = (surface == null)
        if (isEmpty && (displaySetting!!.displayWidth == 0 || displaySetting.displayHeight == 0)) {
            if (isLandScape) {
                displaySetting.displayWidth = 1920
                displaySetting.displayHeight = 1080
            } else {
                displaySetting.displayWidth = 1080
                displaySetting.displayHeight = 1920
            }
        }
        val param = SurfaceParam(surface, displaySetting, isEmpty)
        ralrorixHandler.sendMessage(ralrorixHandler.obtainMessage(MSG_ADD_SURFACE, param))
        return param.surfaceId
    }

    override fun removeRenderSurface(surfaceId: Int): Int {
        ralrorixHandler.sendMessage(ralrorixHandler.obtainMessage(MSG_REMOVE_SURFACE, surfaceId))
        return 0
    }

    override fun getSceneRender(): ISceneRender = sceneRender

    override fun getCameraProxy(): ICamera = cameraProxy

    override fun setStreamListener(streamListener: OnStreamListener) {
        this.onStreamListener = streamListener
    }

    override fun setOnPublishListener(l: OnPublishListener?) {
        this.onPublishlistener = l
    }

    /**
     * The public names count from 1 while streams and message codes count from 0. openHdmi1 opens
     * HDMI0 and openHdmi2 opens HDMI1, and closeHdmi1 and closeHdmi2 follow the same mapping.
     */
    override fun openHdmi1(resolution: Resolution): Int {
        ralrorixHandler.sendMessage(ralrorixHandler.obtainMessage(MSG_OPEN_HDMI0, resolution))
        OssLogServiceUpload.getInstance().setOperationLog("openHdmi1")
        return 0
    }

    override fun openHdmi2(resolution: Resolution): Int {
        ralrorixHandler.sendMessage(ralrorixHandler.obtainMessage(MSG_OPEN_HDMI1, resolution))
        OssLogServiceUpload.getInstance().setOperationLog("openHdmi2")
        return 0
    }

    /**
     * Unlike the HDMI and USB opens, rotation here comes only from CameraConfig, not from the
     * landscape setting. With a null param, CameraParam's own defaults stay.
     */
    override fun openCamera(back: Boolean, previewWidth: Int, previewHeight: Int, param: CameraConfig?): Int {
        val stream = if (back) Stream.CAMERA_BACK else Stream.CAMERA_FRONT
        val cameraParam = CameraParam(stream)
        cameraParam.preViewWidth = previewWidth
        cameraParam.preViewHeight = previewHeight
        if (param != null) {
            cameraParam.rotation = param.rotation
            cameraParam.flashType = param.flashType
            cameraParam.focusMode = param.focusMode
            cameraParam.zoomRatio = param.zoomRatio
            cameraParam.exposureCompensationRatio = param.exposureCompensation
        }
        ralrorixHandler.sendMessage(ralrorixHandler.obtainMessage(MSG_OPEN_CAMERA, cameraParam))
        OssLogServiceUpload.getInstance().setOperationLog("openCamera")
        return 0
    }

    override fun openUsb(resolution: Resolution): Int {
        ralrorixHandler.sendMessage(ralrorixHandler.obtainMessage(MSG_OPEN_USB, resolution))
        OssLogServiceUpload.getInstance().setOperationLog("openUsb")
        return 0
    }

    /**
     * Renderer listeners keyed by custom stream. addCustomStream writes them on the caller's
     * thread, and the custom-video subscribers consume them.
     */
    private val customStreams: HashMap<Stream, CustomStream> = HashMap()

    /**
     * The listener is stored before the router is told, so a start event triggered by the add can
     * find it.
     */
    override fun addCustomStream(custom: Stream, listener: OnCustomViewRenderer) {
        this.customStreams[custom] = CustomStream(custom, listener)
        this.messageRouter.sendMessage(IMessageRouter.EventMessage(
            "addCustomStream",
            MODULE_CONTROL,
            custom
        ))

        OssLogServiceUpload.getInstance().setOperationLog("addCustomStream "+custom.sourceName)
    }

    /**
     * Leaves the map entry in place; it is removed when onCustomVideoStop arrives.
     */
    override fun removeCustomStream(custom: Stream) {
        this.messageRouter.sendMessage(IMessageRouter.EventMessage(
            "removeCustomStream",
            MODULE_CONTROL,
            custom
        ))

        OssLogServiceUpload.getInstance().setOperationLog("removeCustomStream "+custom.sourceName)
    }

    override fun closeUsb(): Int {
        ralrorixHandler.sendMessage(ralrorixHandler.obtainMessage(MSG_REMOVE_STREAM, Stream.USB))
        OssLogServiceUpload.getInstance().setOperationLog("closeUsb")
        return 0
    }

    override fun closeHdmi1(): Int {
        ralrorixHandler.sendMessage(ralrorixHandler.obtainMessage(MSG_REMOVE_STREAM, Stream.HDMI0))
        OssLogServiceUpload.getInstance().setOperationLog("closeHdmi1")
        return 0
    }

    override fun closeHdmi2(): Int {
        ralrorixHandler.sendMessage(ralrorixHandler.obtainMessage(MSG_REMOVE_STREAM, Stream.HDMI1))
        OssLogServiceUpload.getInstance().setOperationLog("closeHdmi2")
        return 0
    }

    override fun closeCamera(back: Boolean): Int {
        ralrorixHandler.sendMessage(
            ralrorixHandler.obtainMessage(
                MSG_REMOVE_STREAM,
                if (back) Stream.CAMERA_BACK else Stream.CAMERA_FRONT
            )
        )
        OssLogServiceUpload.getInstance().setOperationLog("closeCamera")
        return 0
    }

    /**
     * USB and HDMI go through the no-argument open overloads, which post their own messages and
     * log. MIC and LINE are queued directly, with audio parameters and no camera parameter. Any
     * other stream returns -1 without sending or logging anything.
     */
    override fun addStream(stream: Stream): Int {
        if (stream == Stream.USB) {
            openUsb()
        } else if (stream == Stream.HDMI0) {
            openHdmi1()
        } else if (stream == Stream.HDMI1) {
            openHdmi2()
        } else if (stream == Stream.MIC || stream == Stream.LINE) {
            val config = StreamConfig(stream, null, if (mediaConfig != null) mediaConfig!!.audioParam else null)
            ralrorixHandler.sendMessage(ralrorixHandler.obtainMessage(MSG_ADD_STREAM, config))
        } else {
            return -1
        }
        OssLogServiceUpload.getInstance().setOperationLog("addStream "+stream.sourceName)
        return 0
    }

    override fun removeStream(stream: Stream): Int {
        ralrorixHandler.sendMessage(ralrorixHandler.obtainMessage(MSG_REMOVE_STREAM, stream))
        OssLogServiceUpload.getInstance().setOperationLog("removeStream "+stream.sourceName)
        return 0
    }

    override fun selectAudioSource(stream: Stream): Int {
        ralrorixHandler.sendMessage(ralrorixHandler.obtainMessage(MSG_SELECT_AUDIO, stream))
        OssLogServiceUpload.getInstance().setOperationLog("selectAudioSource "+stream.sourceName)
        return 0
    }

    /**
     * The gain is always queued on the handler. For an exo stream it is also sent straight to the
     * router as a video volume scaled by 1/100, so a gain of 50 becomes 0.5. That second message
     * is not queued behind the first.
     */
    override fun setAudioGain(stream: Stream, gain: Float): Int {
        ralrorixHandler.sendMessage(ralrorixHandler.obtainMessage(MSG_SET_AUDIOGAIN, AudioGain(stream, gain)))
        if (stream.isExoStream()) {
            messageRouter.sendMessage(IMessageRouter.EventMessage("videoSetVulume", MODULE_CONTROL
                ,VideoVolumeSetting(Stream.EMPTY,VideoVolumeSetting.AUDIO_PLAY_DEFAULT,gain/100f,true)))
        }
        OssLogServiceUpload.getInstance().setOperationLog("setAudioGain "+stream.sourceName)
        return 0
    }

    /**
     * Sends the same message as the exo branch of setAudioGain, but with the last flag false; for
     * example, volume 80 becomes 0.8.
     */
    override fun setAudioPlayVolume(volume: Int) {
        messageRouter.sendMessage(IMessageRouter.EventMessage("videoSetVulume", MODULE_CONTROL
            ,VideoVolumeSetting(Stream.EMPTY,VideoVolumeSetting.AUDIO_PLAY_DEFAULT,volume/100f,false)))
        OssLogServiceUpload.getInstance().setOperationLog("setAudioPlayVolume volume=$volume")
    }

    /**
     * Generates a new network or local stream on every call and returns its id at once; playback
     * is requested later on the handler thread through MSG_ADD_STREAM. closeVideo rebuilds the
     * Stream from this id and the isFromNetwork flag, so callers need both.
     */
    override fun openVideo(url: String, isFromNetwork: Boolean): Int {
        val stream: Stream = if (isFromNetwork) Stream.generateNetworkStream() else Stream.generateLocalkStream()
        val param = CameraParam(stream)
        param.context = this.androidContext
        param.playUrl = url
        val config = StreamConfig(stream,param,
            if (mediaConfig != null) mediaConfig!!.audioParam else null)
        ralrorixHandler.sendMessage(ralrorixHandler.obtainMessage(MSG_ADD_STREAM, config))
        OssLogServiceUpload.getInstance().setOperationLog("openVideo url=$url")
        return stream.streamId
    }

    override fun closeVideo(videoId: Int, isFromNetwork: Boolean): Int {
        val stream =
            if (isFromNetwork) Stream(Stream.STREAM_FROM_NETWORK, videoId) else Stream(
                Stream.STREAM_FROM_LOCAL,
                videoId
            )
        OssLogServiceUpload.getInstance().setOperationLog("closeVideo videoId=$videoId")
        return removeStream(stream)
    }

    /**
     * Pause, resume and seek bypass ralrorixHandler and go straight to the router, so they are not
     * queued behind an open still waiting in the handler queue.
     */
    override fun pauseVideo(stream: Stream, isSeekToBegin: Boolean) {
        if (isSeekToBegin)
            messageRouter.sendMessage(IMessageRouter.EventMessage("pauseVideoAndSeekToBegin", MODULE_CONTROL, stream))
        else messageRouter.sendMessage(IMessageRouter.EventMessage("pauseVideo", MODULE_CONTROL, stream))
        OssLogServiceUpload.getInstance().setOperationLog("pauseVideo stream="+stream.sourceName)
    }

    override fun resumeVideo(stream: Stream) {
        messageRouter.sendMessage(IMessageRouter.EventMessage("resumeVideo", MODULE_CONTROL, stream))
        OssLogServiceUpload.getInstance().setOperationLog("resumeVideo stream="+stream.sourceName)
    }

    override fun seekVideo(stream: Stream) {
        messageRouter.sendMessage(IMessageRouter.EventMessage("seekToBeginVideo", MODULE_CONTROL, stream))
        OssLogServiceUpload.getInstance().setOperationLog("seekVideo stream="+stream.sourceName)
    }

    /**
     * A PublishConfig without media settings gets the current mediaConfig here, and
     * startPublishInternal repeats that fill on the handler thread.
     */
    override fun startPublish(config: PublishConfig): Int {
        if (config.mediaConfig == null) {
            config.mediaConfig = this.mediaConfig
        }
        ralrorixHandler.sendMessage(ralrorixHandler.obtainMessage(MSG_START_PUBLISH, config))
        OssLogServiceUpload.getInstance().setOperationLog("startPublish")
        return 0
    }

    override fun stopPublish(): Int {
        ralrorixHandler.sendMessage(ralrorixHandler.obtainMessage(MSG_STOP_PUBLISH))
        OssLogServiceUpload.getInstance().setOperationLog("stopPublish")
        return 0
    }

    override fun startRecord(config: RecordConfig): Int {
        if (config.mediaConfig == null) {
            config.mediaConfig = mediaConfig
        }
        ralrorixHandler.sendMessage(ralrorixHandler.obtainMessage(MSG_START_RECORD, config))
        OssLogServiceUpload.getInstance().setOperationLog("startRecord")
        return 0
    }

    override fun stopRecord(): Int {
        ralrorixHandler.sendMessage(ralrorixHandler.obtainMessage(MSG_STOP_RECORD))
        OssLogServiceUpload.getInstance().setOperationLog("stopRecord")
        return 0
    }

    override fun setDebugOnDemuxerCompletedListener(l: DebugOnDemuxerCompleted) {
        this.debugDemuxerListener = l
    }

    override fun setDebugOutputListener(debugListener: DebugDataOutputListener) {
        this.debugDataOutputListener = debugListener
    }

    @Subscribe
    fun onDemuxerCompleted() {
        if (this.debugDemuxerListener != null)
            this.debugDemuxerListener!!.onDemuxerCompleted()
    }

    override fun debugSaveGreenProcess() {
        this.messageRouter.sendMessage(IMessageRouter.EventMessage("saveGreenProcess",MODULE_CONTROL ))
    }

    /**
     * removeCallbacksAndMessages(null) first drops every message and runnable still queued, so
     * pending opens, closes and starts are thrown away instead of run.
     */
    override fun release(sync: Boolean): Int {
        Constants.setCtx(null)
        ralrorixHandler.removeCallbacksAndMessages(null)
        // These stop calls run on the handler thread, before MSG_RELEASE. Publishing stops
        // before recording, so the encoder survives the first call and is torn down by the second.
        ralrorixHandler.post {
            stopOutputInternal()
            stopPublishInternal()
            stopRecordInternal()
        }
        ralrorixHandler.sendMessage(ralrorixHandler.obtainMessage(MSG_RELEASE))
        // Runs on the caller's thread straight away, while the stop runnable and MSG_RELEASE may
        // still be queued; androidContext is cleared after it.
        this.hotplugChecker.stopHotplugCheck(this.androidContext!!)
        this.androidContext = null
        // With sync set, the caller blocks until the handler thread has worked through
        // MSG_RELEASE.
        if (sync) {
            waitDone(ralrorixHandler)
        }
        return 0
    }

    /**
     * Posting while holding o means the runnable cannot call notifyAll before this thread is
     * waiting: it needs the same lock, and wait releases it. If post fails, the looper has already
     * quit and there is nothing to wait for, so the method returns true. An interrupt ends the
     * wait early and returns false.
     */
    private fun waitDone(handler: Handler): Boolean {
        val o = Object()
        // wakes the waiting caller once the handler has drained the messages queued before it
        val runnable: Runnable = object : Runnable {
            override fun run() {
                synchronized(o) {
                    o.notifyAll()
                }
            }
        }
        synchronized(o) {
            if (!handler.post(runnable)) return true
            try {
                o.wait()
                return true
            } catch (ex: InterruptedException) {

            }
            return false
        }
    }

    /**
     * The listener is stored immediately. Only YUV_NV21 causes a module message; other types only
     * register the listener.
     */
    override fun addOutput(type: OutputConfig.OutputType, l: OnDataOutputListener) {
        this.ralrorixOutputs[type] = l
        this.ralrorixHandler.sendMessage(this.ralrorixHandler.obtainMessage(MSG_ADD_OUTPUT, type))
    }

    /**
     * The listener argument is not compared: removing by type drops whichever listener is stored
     * for that type.
     */
    override fun removeOutput(type: OutputConfig.OutputType, l: OnDataOutputListener) {
        this.ralrorixOutputs.remove(type)
        this.ralrorixHandler.sendMessage(this.ralrorixHandler.obtainMessage(MSG_REMOVE_OUTPUT, type))
    }

    override fun startOutput(outputConfig: OutputConfig): Int {
        this.ralrorixHandler.sendMessage(this.ralrorixHandler.obtainMessage(MSG_START_OUTPUT, outputConfig))
        return 0
    }

    override fun stopOutput(): Int {
        this.ralrorixHandler.sendMessage(this.ralrorixHandler.obtainMessage(MSG_STOP_OUTPUT))
        return 0
    }

    override fun isMessageCouldHandle(event: String): Boolean {
        val subscriberInfo = RalrorixBus.getSubscriberInfo("com.ralrorix.stream", this.javaClass)
        return if (subscriberInfo != null) {
            val methods = subscriberInfo.getSubscriberMethods()
            methods?.find { it.method.name == event } != null
        } else false
    }

    override fun getModuleHandler(): Handler? {
        return uiHandler
    }

    override fun debugEnableSaveYuvBeforeEncode(enable: Boolean): Int {
        this.debugEnableSaveSourceYuv = enable
        return 0
    }

    override fun debugSetYuvFilePath(debugFilePath: String?) {
        this.debugFilePath = debugFilePath
    }

    override fun debugSetOriginStream(stream: Stream): Int {
        debugInputStream = stream
        return 0
    }

    /**
     * The !! makes a null listener throw NullPointerException.
     */
    override fun setOssLogLisener(ossLogClientLisener: IOssLogClientLisener?) {
        OssLogServiceUpload.getInstance().setOssLogClientLisener(ossLogClientLisener!!)
    }

    /**
     * Needs both video capture and the renderer. If either check fails, the surface is not added
     * and nothing reports it, although addRenderSurface has already returned its id.
     */
    private fun addRenderSurfaceInternal(diplay: SurfaceParam) {
        if (checkAndCreateModule(VIDEOCAPTURE) && checkAndCreateModule(RENDERER)) {
            this.messageRouter.sendMessage(IMessageRouter.EventMessage(
                    "requestAddSurface",
                    MODULE_CONTROL,
                    diplay
                )
            )
        }
    }

    private fun removeRenderSurfaceInternal(surfaceId: Int) {
        this.messageRouter.sendMessage(
            IMessageRouter.EventMessage(
                "requestRemoveSurface",
                MODULE_CONTROL,
                IntWrapper(surfaceId)
            )
        )
    }

    /**
     * The || short-circuits: when VIDEOCAPTURE succeeds, AUDIOCAPTURE is not checked, so this call
     * does not create the audio module. The request is sent if either module is available.
     */
    private fun addStreamInternal(stream: StreamConfig) {
        if (checkAndCreateModule(VIDEOCAPTURE) || checkAndCreateModule(AUDIOCAPTURE)) {
            this.messageRouter.sendMessage(IMessageRouter.EventMessage(
                    "requestAddStream",
                    MODULE_CONTROL,
                    stream
                )
            )
        }
    }

    private fun removeStreamInternal(stream: Stream) {
        this.messageRouter.sendMessage(
            IMessageRouter.EventMessage(
                "requestRemoveStream",
                MODULE_CONTROL,
                stream
            )
        )
    }

    private fun selectAudioSourceInternal(stream: Stream) {
        this.messageRouter.sendMessage(IMessageRouter.EventMessage(
                "requestSelectAudioStream",
                MODULE_CONTROL,
                stream
            )
        )
    }

    private fun setAudioGainInternal(audioGain: AudioGain) {
        this.messageRouter.sendMessage(IMessageRouter.EventMessage(
                "setAudioGain",
                MODULE_CONTROL,
                audioGain
            )
        )
    }

    private fun startGreenProcessInternal(greenSetting: GreenProcessSetting) {
        // The green screen process module is fed by video capture while processing runs.
        if (checkAndCreateModule(VIDEOCAPTURE) && checkAndCreateModule(Module.GREEN_PROCESS)) {
            this.moduleManager.linkModule(VIDEOCAPTURE, Module.GREEN_PROCESS)
            this.messageRouter.sendMessage(IMessageRouter.EventMessage("startGreenProcess", MODULE_CONTROL, greenSetting))
        }
    }

    /**
     * Undoes the link from startGreenProcessInternal before stopping the module. There is no
     * running flag, so it acts on every call whenever the module check succeeds.
     */
    private fun stopGreenProcessInternal() {
        if (checkAndCreateModule(Module.GREEN_PROCESS)) {
            this.moduleManager.unlinkModule(VIDEOCAPTURE, Module.GREEN_PROCESS)
            this.moduleManager.stopModule(Module.GREEN_PROCESS)
        }
    }

    /**
     * Encoder setup depends on recording. With no recording, publishing starts the encoders with
     * its own config; while recording with an equal config, it reuses them. If the config differs,
     * the recording is stopped, which also stops the encoders because isPublish is still false. It
     * is then restarted with the publish config, which starts the encoders again, and publishing
     * goes on only if the restart leaves isRecording true.
     */
    private fun startPublishInternal(config: PublishConfig) {
        if (isPublish) return
        com.ralrorix.stream.utils.L.d("RENDERER", "  start publish .....   $isPublish ")
        if (config.mediaConfig == null) {
            config.mediaConfig = mediaConfig
        }

        // sceneId becomes surfaceId, which startEncode checks against View.NONE_SURFACE_ID to
        // decide whether the renderer is required.
        config.mediaConfig?.surfaceId = config.sceneId
        // Milliseconds times 1000 gives microseconds; for example, 2,500 ms becomes 2,500,000.
        config.mediaConfig?.startTime = System.currentTimeMillis()*1000
        val couldPublish = if (!isRecording) startEncode(config.mediaConfig!!) else if (checkEncodeConfigChanged(config.mediaConfig!!)) {
            if (cachedRecordConfig != null) {
                val oldRecord = cachedRecordConfig
                stopRecordInternal()
                oldRecord!!.mediaConfig = config.mediaConfig
                startRecordInternal(oldRecord)
                isRecording
            } else true
        } else true

        // Both encoders feed the publisher. isPublish is set only when the PUBLISH module is
        // available, so a failed check leaves it false.
        if (couldPublish && checkAndCreateModule(PUBLISH)) {
            moduleManager.linkModule(VIDEOENCODE, PUBLISH)
            moduleManager.linkModule(AUDIOENCODE, PUBLISH)
            messageRouter.sendMessageWithCallback(IMessageRouter.EventMessage(
                    "requestStartPublish",
                    MODULE_CONTROL,
                    config
                ), MESSAGE_CALLBACK)
            isPublish = true
        }
        L.d("RENDERER", "  start publish end   $isPublish ")
    }

    /**
     * The encoders stop only when no recording still uses them. The flag clears only if the
     * PUBLISH module check succeeds.
     */
    private fun stopPublishInternal() {
        if (!isPublish) return
        L.d("RENDERER", "  stop publish ..... $isPublish")
        if (!isRecording) stopEncode()
        if (checkAndCreateModule(PUBLISH)) {
            moduleManager.unlinkModule(VIDEOENCODE, PUBLISH)
            moduleManager.unlinkModule(AUDIOENCODE, PUBLISH)
            messageRouter.sendMessage(IMessageRouter.EventMessage("requestStopPublish",MODULE_CONTROL,null))
            moduleManager.stopModule(PUBLISH)
            isPublish = false
        }
        L.d("RENDERER", "  stop publish  end   $isPublish ")
    }

    // debug modules: 9 is the demuxer, 10 writes the source yuv
    private fun startEncode(config: MediaConfig): Boolean {
        // Returns true at once when already encoding, whatever config the encoders run with. The
        // renderer is needed only when the config names a surface; audio capture, video encode and
        // audio encode are always required. If any check fails, the result is false and nothing
        // has been linked.
        if (isEncoding) return true
        L.d("RENDERER", "  start encode .....   $isEncoding ")
        val couldEncode = if (config.surfaceId!=View.NONE_SURFACE_ID) checkAndCreateModule(RENDERER) else true
        if (couldEncode && checkAndCreateModule(AUDIOCAPTURE) && checkAndCreateModule(VIDEOENCODE) && checkAndCreateModule(
                    AUDIOENCODE
                )) {
            // Saved as the running config so that checkEncodeConfigChanged can compare a later
            // publish against it.
            mediaConfig = config
            moduleManager.linkModule(AUDIOCAPTURE, AUDIOENCODE)
            messageRouter.sendMessageWithCallback(
                IMessageRouter.EventMessage(
                    "startVideoEncode",
                    MODULE_CONTROL,
                    config
                ),
                MESSAGE_CALLBACK
            )
            messageRouter.sendMessageWithCallback(
                IMessageRouter.EventMessage(
                    "startAudioEncode",
                    MODULE_CONTROL,
                    config
                ),
                MESSAGE_CALLBACK
            )
            // A file path links the INPUT_YUV module into the video encoder and demuxes NV21
            // frames of the encode size at 18 fps. "input" instead links live capture into the
            // encoder and, if enabled, also writes the source YUV.
            if (debugFilePath!=null) {
                if (debugFilePath!="input") {
                    if (checkAndCreateModule(Module.INPUT_YUV)) {
                        moduleManager.linkModule(Module.INPUT_YUV,VIDEOENCODE)
                        val demuxerConfig = DemuxerConfig.Builder().setFilePath(debugFilePath!!).setFormat(
                            DemuxerConfig.FORMAT.NV21).setSize(config.width,config.height).setFps(18).build()
                        messageRouter.sendMessageWithCallback(
                            IMessageRouter.EventMessage("startDemuxer",MODULE_CONTROL, demuxerConfig),
                            this.MESSAGE_CALLBACK
                        )
                    }
                }else{
                    if (checkAndCreateModule(VIDEOCAPTURE)) {
                        moduleManager.linkModule(VIDEOCAPTURE, VIDEOENCODE)
                        messageRouter.sendMessage(IMessageRouter.EventMessage("debugEnableOutputYuv",MODULE_CONTROL, BooleanWrapper(true)))
                        messageRouter.sendMessage(
                            IMessageRouter.EventMessage(
                                "setDebugOutputStreamYuv",
                                MODULE_CONTROL,
                                debugInputStream
                            )
                        )
                        if (debugEnableSaveSourceYuv && checkAndCreateModule(Module.SAVE_YUV)) {
                            moduleManager.linkModule(VIDEOCAPTURE,Module.SAVE_YUV)
                            messageRouter.sendMessageWithCallback(IMessageRouter.EventMessage("startWriteYuv", MODULE_CONTROL,null), MESSAGE_CALLBACK)
                        }
                    }
                }
            }
            // Set once the required modules were available, even if the debug modules were not.
            isEncoding = true
        }
        L.d("RENDERER", "  start encode end   $isEncoding ")
        return isEncoding
    }

    private fun stopEncode() {
        // Unlike startEncode, this needs the renderer even when encoding ran without a surface.
        // The debug teardown follows the current debugFilePath, so changing it between start and
        // stop changes what is undone. INPUT_YUV is stopped whenever its check succeeds.
        if (!isEncoding) return
        L.d("RENDERER", "  stop encode .....   $isEncoding ")
        val couldStop = checkAndCreateModule(RENDERER) && checkAndCreateModule(VIDEOENCODE) && checkAndCreateModule(
                    AUDIOENCODE
                )
        if (couldStop) {
            moduleManager.unlinkModule(AUDIOCAPTURE, AUDIOENCODE)
            if (checkAndCreateModule(Module.INPUT_YUV)) {
                moduleManager.unlinkModule(Module.INPUT_YUV,VIDEOENCODE)
                messageRouter.sendMessage(IMessageRouter.EventMessage("stopDemuxer", MODULE_CONTROL,null))
                moduleManager.stopModule(Module.INPUT_YUV)
            }
            if (debugFilePath=="input") {
                moduleManager.unlinkModule(VIDEOCAPTURE, VIDEOENCODE)
                messageRouter.sendMessage(IMessageRouter.EventMessage("debugEnableOutputYuv",MODULE_CONTROL, BooleanWrapper(false)))
                messageRouter.sendMessage(
                    IMessageRouter.EventMessage(
                        "setDebugOutputStreamYuv",
                        MODULE_CONTROL,
                        Stream.EMPTY
                    )
                )
                if (debugEnableSaveSourceYuv && checkAndCreateModule(Module.SAVE_YUV)) {
                    moduleManager.unlinkModule(VIDEOCAPTURE,Module.SAVE_YUV)
                    messageRouter.sendMessageWithCallback(IMessageRouter.EventMessage("stopWriteYuv", MODULE_CONTROL,null), MESSAGE_CALLBACK)
                    moduleManager.stopModule(Module.SAVE_YUV)
                }
            }
            // The encoders are told to stop before their modules are stopped, audio module first,
            // then video.
            messageRouter.sendMessage(IMessageRouter.EventMessage("stopVideoEncode",MODULE_CONTROL,null))
            messageRouter.sendMessage(IMessageRouter.EventMessage("stopAudioEncode",MODULE_CONTROL,null))
            moduleManager.stopModule(AUDIOENCODE)
            moduleManager.stopModule(VIDEOENCODE)

            isEncoding = false
        }
        L.d("RENDERER", "  stop encode end   $isEncoding ")
    }

    /**
     * Compares with !=, that is MediaConfig.equals, against the config startEncode last stored.
     */
    private fun checkEncodeConfigChanged(config: MediaConfig): Boolean {
        return mediaConfig != config
    }

    /**
     * While publishing, the running encoders are reused as they are: the record config is not
     * compared, so the recording gets the publisher's encode settings. Otherwise the encoders
     * start from the record config, whose mediaConfig must then be non-null.
     */
    private fun startRecordInternal(config: RecordConfig) {
        if (isRecording) return
        if (config.mediaConfig != null) {
            // The record scene becomes the surface id, which decides in startEncode whether the
            // renderer is needed.
            config.mediaConfig?.surfaceId = config.recordSceneId
        }
        val couldRecord = if (!isPublish) startEncode(config.mediaConfig!!) else true
        if (couldRecord&&checkAndCreateModule(RECORD)) {
            moduleManager.linkModule(VIDEOENCODE, RECORD)
            moduleManager.linkModule(AUDIOENCODE, RECORD)
            messageRouter.sendMessageWithCallback(IMessageRouter.EventMessage(
                    "startRecord",
                    MODULE_CONTROL,
                    config
                ), MESSAGE_CALLBACK)
            isRecording = true
            // Kept for startPublishInternal, which may restart this recording with a new encoder
            // config.
            cachedRecordConfig = config
        }
    }

    /**
     * Stops the encoders only when not publishing, and this step runs even if the RECORD check
     * fails.
     */
    private fun stopRecordInternal() {
        if (!isRecording) return
        if (checkAndCreateModule(RECORD)) {
            moduleManager.unlinkModule(VIDEOENCODE, RECORD)
            moduleManager.unlinkModule(AUDIOENCODE, RECORD)
            messageRouter.sendMessage(IMessageRouter.EventMessage("stopRecord",MODULE_CONTROL,null))
            moduleManager.stopModule(RECORD)
            isRecording = false
            cachedRecordConfig = null
        }
        if (!isPublish) stopEncode()
    }

    /**
     * isOutputing is set only when the OUTPUT_YUV check succeeds, so a failed start can be tried
     * again.
     */
    private fun startOutputInternal(outputConfig: OutputConfig) {
        if (isOutputing) return
        if (checkAndCreateModule(OUTPUT_YUV)) {
            messageRouter.sendMessageWithCallback(IMessageRouter.EventMessage("startOutput",MODULE_CONTROL, outputConfig), MESSAGE_CALLBACK)
            isOutputing = true
        }
    }

    private fun stopOutputInternal() {
        if (!isOutputing) return
        if (checkAndCreateModule(OUTPUT_YUV)) {
            messageRouter.sendMessageWithCallback(IMessageRouter.EventMessage("stopOutput",MODULE_CONTROL,null), MESSAGE_CALLBACK)
            isOutputing = false
        }
    }

    /**
     * Only YUV_NV21 reaches a module; other types are kept only in ralrorixOutputs.
     */
    private fun addOutputInternal(type: OutputConfig.OutputType) {
        if (type == OutputConfig.OutputType.YUV_NV21) {
            messageRouter.sendMessageWithCallback(IMessageRouter.EventMessage("addOutputSurface",MODULE_CONTROL,null), MESSAGE_CALLBACK)
        }
    }

    private fun removeOutputInternal(type: OutputConfig.OutputType) {
        if (type == OutputConfig.OutputType.YUV_NV21) {
            messageRouter.sendMessageWithCallback(IMessageRouter.EventMessage("removeOutputSurface",MODULE_CONTROL,null), MESSAGE_CALLBACK)
        }
    }

    companion object {
        /**
         * MODULE_CONTROL identifies this controller to the router; ids 0 through 8 are the module
         * ids passed to checkAndCreateModule and ModuleManager.
         */
        val MODULE_CONTROL = -100
        val VIDEOCAPTURE = 0
        val AUDIOCAPTURE = 1
        val RENDERER = 2
        val VIDEOENCODE = 3
        val AUDIOENCODE = 4
        val PUBLISH = 5
        val RECORD = 6
        val AUDIOPLAYER = 7
        val OUTPUT_YUV = 8

        val MODULEID = -1
        val HOTPLUGID = -2

        /**
         * Message codes for ralrorixHandler. Each one is handled by a branch of YUNXICALLBACK.
         */
        val MSG_INIT = 0
        val MSG_ADD_SURFACE = 1
        val MSG_REMOVE_SURFACE = 2
        val MSG_ADD_STREAM = 3
        val MSG_ADD_CAMERA = 4
        val MSG_REMOVE_STREAM = 5
        val MSG_START_PUBLISH = 6
        val MSG_STOP_PUBLISH = 7
        val MSG_START_RECORD = 8
        val MSG_STOP_RECORD = 9
        val MSG_SELECT_AUDIO = 10
        val MSG_SET_AUDIOGAIN = 11
        val MSG_RELEASE = 12
        val MSG_START_OUTPUT = 13
        val MSG_STOP_OUTPUT = 14
        val MSG_ADD_OUTPUT = 15
        val MSG_REMOVE_OUTPUT = 16
        val MSG_OPEN_HDMI0 = 17
        val MSG_OPEN_HDMI1 = 18
        val MSG_OPEN_USB = 19
        val MSG_OPEN_CAMERA = 20
        val MSG_OPEN_VIDEO = 21
        val MSG_START_PROCESS = 22
        val MSG_STOP_PROCESS = 23
    }
}
