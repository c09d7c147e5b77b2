/*
 * Runs the video compositing stage: it builds its own EGL context that shares the capture module's
 * context, then keeps a map from surface id to a renderer plus scene state for every preview,
 * output and encode surface. Subscribed events change a surface's scene, such as streams,
 * stickers, picture-in-picture, backgrounds and filters, or its overlay textures, and then push a
 * regenerated scene to that surface's renderer. A self-rescheduling MSG_DRAW message asks every
 * registered renderer to draw on a fixed grid of uptime ticks. onModuleStarted must run before any
 * surface is added, because adding a surface dereferences sceneRender, textureSource and eglCore
 * with !!. For encoding, a producer surface and a consumer renderer share one FrameBufferPool, and
 * each consumer draw triggers an encoder drain.
 */
package com.ralrorix.stream.module.renderer

import android.graphics.SurfaceTexture
import android.os.Looper
import android.os.SystemClock
import android.view.TextureView
import com.ralrorix.stream.EventId
import com.ralrorix.stream.buffer.FrameBufferAllocator
import com.ralrorix.stream.buffer.FrameBufferPool
import com.ralrorix.stream.gles.EglCore
import com.ralrorix.stream.message.IMessageRouter
import com.ralrorix.stream.model.BackgroundScene
import com.ralrorix.stream.model.BeautyFilter
import com.ralrorix.stream.model.DisplaySetting
import com.ralrorix.stream.model.EditorModel
import com.ralrorix.stream.model.EncodeSurfaceParam
import com.ralrorix.stream.model.Filter
import com.ralrorix.stream.model.GreenFilter
import com.ralrorix.stream.model.MultiStreamScene
import com.ralrorix.stream.model.PipImageScene
import com.ralrorix.stream.model.PipStreamScene
import com.ralrorix.stream.model.StickerScene
import com.ralrorix.stream.model.StreamScene
import com.ralrorix.stream.model.SurfaceParam
import com.ralrorix.stream.model.View
import com.ralrorix.stream.module.BaseModule
import com.ralrorix.stream.module.capture.VideoCaptureModule
import com.ralrorix.stream.osslog.OssLogServiceUpload
import com.ralrorix.stream.utils.BooleanWrapper
import com.ralrorix.stream.utils.FpsCounter
import com.ralrorix.stream.utils.IntWrapper
import com.ralrorix.stream.utils.L
import com.ralrorix.yunxibus.Subscribe
import kotlin.reflect.KMutableProperty1

class RendererModule(router: IMessageRouter) : BaseModule(router, "renderer") {

    /**
     * Holds image textures keyed by scene id; background, sticker and picture-in-picture image
     * events add and remove entries here alongside the matching scene edits.
     */
    private val overlayManager: OverlayManager = OverlayManager()
    private var sceneRender: SceneRender? = null
    private var eglCore: EglCore? = null
    private var shareContext: ShareEglContext? = null
    private var frameBufferPool: FrameBufferPool? = null
    /**
     * Keys are preview surface ids, View.OUTPUT_SURFACE_ID, the encode producer id and
     * View.ENCODE_SURFACE_ID for the encode consumer; each MSG_DRAW tick iterates all values.
     */
    private val surfaceRenders = HashMap<Int, SurfaceSceneItem>()
    private var textureSource: TextureSource? = null

    /**
     * Draw period in milliseconds: ticks are aligned to multiples of this value on the uptime
     * clock, so 11 gives roughly 90 ticks per second.
     */
    private var drawInternal: Long = 11L
    /**
     * Start of the current 5-second FPS reporting window; starting at 0 makes the first tick
     * report at once, since now - 0 is at least 5000.
     */
    private var startTime: Long = 0
    private var lastDrawTime = System.currentTimeMillis()
    private val fpsCounter = FpsCounter()
    /**
     * Non-null while an encode pipeline is installed; addEncodeSurface returns early while it is
     * set, so at most one pipeline exists at a time.
     */
    private var encodeSurface: EncodeInfo? = null

    private var isStartOutputing = false
    private var outputSurfaceId = -1
    /**
     * Kept even when no output is running, so the next requestStartOutput applies the most
     * recently requested rate.
     */
    private var outputFps = 30

    /**
     * Latest loading and no-signal backgrounds; they are shown on the output scene only while
     * capture reports that state.
     */
    private var loading: BackgroundScene? = null
    private var noSignal: BackgroundScene? = null


    companion object {
        /**
         * Internal message id for the draw tick; it is removed from the handler when the last
         * surface goes away and re-sent by the add paths.
         */
        val MSG_DRAW = -50
    }

    /**
     * Order matters: the capture sample supplies the shared context, the new context is made
     * current with no surface, and only then can SceneRender create its GL objects. A reply that
     * is not a VideoSample makes the cast throw.
     */
    override fun onModuleStarted() {
        super.onModuleStarted()
        val msg = getRouter().sendMessageSync(IMessageRouter.EventMessage("getVideoSource", getId(), null))
        msg as VideoCaptureModule.VideoSample
        shareContext = msg.getShareEglContext()
        eglCore = EglCore(shareContext?.objectSync!!, EglCore.FLAG_RECORDABLE)
        eglCore?.makeCurrent(null, null)
        sceneRender = SceneRender()
        sceneRender?.prepareGl()
        textureSource = TextureSource(msg, overlayManager)
    }


    /**
     * Releases renderers first, then overlay and scene GL resources while the context is still
     * current, then detaches and releases the EGL core, and only then the shared context.
     */
    override fun onModuleStopped() {
        surfaceRenders.values.forEach {
            it.surfaceRender?.sendRelease(true)
        }
        removePrepareResource()
        overlayManager.release()
        sceneRender?.releaseGL()
        frameBufferPool?.release()
        frameBufferPool = null

        eglCore?.makeNothingCurrent()
        eglCore?.release()

        shareContext?.release()

        shareContext = null
        encodeSurface = null
        eglCore = null
    }

    private fun removePrepareResource() {
        if (noSignal != null) {
            overlayManager.removeOverlay(noSignal!!.id)
            noSignal?.bmp?.recycle()
        }
        if (loading != null) {
            overlayManager.removeOverlay(loading!!.id)
            loading?.bmp?.recycle()
        }
    }


    /**
     * On the first call there is no old background, so the bitmap is only stored; its texture is
     * registered when captureStreamSignal reports no signal.
     */
    @Subscribe
    fun setNoSignalBackground(bg: BackgroundScene) {
        replaceBackground(noSignal, bg, SceneManager::nosignal)
        noSignal = bg
    }

    @Subscribe
    fun setLoadingBackground(bg: BackgroundScene) {
        replaceBackground(loading, bg, SceneManager::loading)
        loading = bg
    }

    /**
     * Swaps a no-signal or loading background for a new bitmap: while the output scene shows it,
     * the new one is registered and shown before the old bitmap is recycled.
     */
    private fun replaceBackground(old: BackgroundScene?, bg: BackgroundScene, shown: KMutableProperty1<SceneManager, BackgroundScene?>) {
        // Also returns when the same bitmap object is passed again, so a bitmap that is still in
        // use is never recycled.
        if (old == null || old.bmp == bg.bmp) return
        overlayManager.removeOverlay(old.id)
        val sm = surfaceRenders[View.OUTPUT_SURFACE_ID]?.sceneManager
        // A non-null property means the output scene is currently showing this background;
        // otherwise the new texture is registered later by the signal or loading event.
        if (sm != null && shown.get(sm) != null) {
            overlayManager.addImageTexture(bg.id, bg.bmp, false)
            shown.set(sm, bg)
            surfaceRenders[View.OUTPUT_SURFACE_ID]?.surfaceRender?.setRenderScene(sm.generateSceneWithoutHide())
        }
        old.bmp?.recycle()
    }

    @Subscribe
    fun setSurfaceBackground(background: BackgroundScene) {
        // Replaces the surface background and registers its bitmap as an overlay texture.
        val scene = editSurfaceSceneView(
            surfaceRenders[background.surfaceId]?.sceneManager
                , EventId.EVENT_RENDERER_REQUEST_SET_BACKGROUND_IMAGE, background
        )
        // With no item for surfaceId the safe-call chain stops before its argument is evaluated,
        // so scene!! is never reached and the call does nothing.
        surfaceRenders[background.surfaceId]?.surfaceRender?.setRenderScene(scene!!)

    }

    /**
     * Affects only the output surface's scene and does nothing until addOutputSurface has run.
     * true registers the no-signal texture and shows it; false hides it and drops its texture.
     * Either way the rebuilt scene is pushed.
     */
    @Subscribe
    fun captureStreamSignal(isNoSignal: BooleanWrapper) {
        val sm = surfaceRenders[View.OUTPUT_SURFACE_ID]?.sceneManager
        if (sm != null) {
            if (isNoSignal.value) {
                if (noSignal != null) {
                    overlayManager.addImageTexture(noSignal!!.id, noSignal!!.bmp, false)
                }
                sm.nosignal = this.noSignal
            } else {
                sm.nosignal = null
                if (noSignal != null) {
                    overlayManager.removeOverlay(noSignal!!.id)
                }
            }

            surfaceRenders[View.OUTPUT_SURFACE_ID]?.surfaceRender?.setRenderScene(sm.generateSceneWithoutHide())
        }
    }

    /**
     * Same flow as captureStreamSignal, applied to the loading background.
     */
    @Subscribe
    fun captureStreamLoading(isLoading: BooleanWrapper) {
        val sm = surfaceRenders[View.OUTPUT_SURFACE_ID]?.sceneManager
        if (sm != null) {
            if (isLoading.value) {
                if (loading != null) {
                    overlayManager.addImageTexture(loading!!.id, loading!!.bmp, false)
                }
                sm.loading = this.loading
            } else {
                sm.loading = null
                if(loading!=null){
                    overlayManager.removeOverlay(loading!!.id)
                }
            }

            surfaceRenders[View.OUTPUT_SURFACE_ID]?.surfaceRender?.setRenderScene(sm.generateSceneWithoutHide())
        }

    }


    @Subscribe
    fun removeSurfaceBackground(background: BackgroundScene) {
        // Removes the background overlay and clears the scene's background.
        val scene = editSurfaceSceneView(
            surfaceRenders[background.surfaceId]?.sceneManager
                , EventId.EVENT_RENDERER_REQUEST_REMOVE_BACKGROUND_IMAGE, background
        )

        surfaceRenders[background.surfaceId]?.surfaceRender?.setRenderScene(scene!!)
    }

    /**
     * Registers the output surface with no view at 30 fps. The draw loop starts only when no tick
     * is pending, so ticks never double up; with a null handler the comparison yields null, not
     * false, and nothing is sent.
     */
    @Subscribe
    fun addOutputSurface() {
        this.addPreviewSurface(SurfaceParam(null
                , DisplaySetting(30, false))
            , View.OUTPUT_SURFACE_ID)
        if (handler?.hasMessages(MSG_DRAW) == false) {
            sendMessageInternal(MSG_DRAW)
        }
    }

    /**
     * Ignored while output mode is active, so requestStopOutput must come first.
     */
    @Subscribe
    fun removeOutputSurface() {
        if (this.isStartOutputing) {
            return
        }
        this.removeSurface(View.OUTPUT_SURFACE_ID)
    }

    /**
     * Setting a listener on a TextureView that is already available does not replay
     * onSurfaceTextureAvailable, so that case is forwarded by hand. Offscreen surfaces get a null
     * texture sized from the display setting.
     */
    @Subscribe
    fun requestAddSurface(surfaceParam: SurfaceParam) {
        val surfaceRender = this.addPreviewSurface(surfaceParam)
        val surface = surfaceParam.surface
        if (surface != null && surface.isAvailable) {
            if (surfaceRender != null) {
                surfaceRender.sendSurfaceAvailable(surface.surfaceTexture, surface.width,
                    surface.height)
            }
        }
        if(surfaceParam.offscreen){
            log("renderer add offscreen renderer......")
            surfaceRender?.sendSurfaceAvailable(null,
                surfaceParam.setting.displayWidth,surfaceParam.setting.displayHeight
            )
        }

        if (handler?.hasMessages(MSG_DRAW) == false) {
            sendMessageInternal(MSG_DRAW)
        }
    }

    @Subscribe
    fun requestRemoveSurface(surfaceId: IntWrapper) {
        this.removeSurface(surfaceId.value)
    }

    /**
     * The producer is the existing surface at encodeId, or a new offscreen one sized to the encode
     * width and height. The consumer is a new renderer stored under View.ENCODE_SURFACE_ID that
     * draws into the encoder surface. Both share a pool sized to the producer's surface. The
     * method returns true in every path.
     */
    @Subscribe
    fun addEncodeSurface(encodeParam: EncodeSurfaceParam): Boolean {
        log(" renderer  add surface " + encodeParam.encodeId + "  ")
        if (encodeSurface != null) {
            return true
        } else {
            var surfaceSceneItem = surfaceRenders[encodeParam.encodeId]
            val isOffscreen = surfaceSceneItem == null
            encodeSurface = EncodeInfo(encodeParam.encodeId, View.ENCODE_SURFACE_ID, isOffscreen)
            val sceneItem = SurfaceSceneItem()
            sceneItem.surfaceRender = SurfaceRender(sceneRender!!, textureSource!!, true, true)

            if (isOffscreen) {
                log(" renderer  add offscreen surface  ${encodeSurface!!.producer} ")
                val ds = DisplaySetting(30, false)
                this.addPreviewSurface(
                    SurfaceParam(null, ds, true)
                    , encodeParam.encodeId)?.let {
                    it.sendSurfaceAvailable(null, encodeParam.width, encodeParam.height)
                }
                surfaceSceneItem = surfaceRenders[encodeParam.encodeId]
            }
            // The pool's buffer size follows the producer's current surface size, not the encode
            // parameters, unless the producer was just created offscreen at those dimensions.
            val allocator = FrameBufferAllocator(surfaceSceneItem!!.surfaceRender!!.getSurfaceWidth(), surfaceSceneItem.surfaceRender!!.getSurfaceHeight())
            frameBufferPool = FrameBufferPool(allocator)

            sceneItem.surfaceRender?.setFrameBufferPool(frameBufferPool)
            surfaceSceneItem.surfaceRender?.setFrameBufferPool(frameBufferPool)

            sceneItem.surfaceRender?.setEncodeSurface(encodeParam.surface)
            sceneItem.surfaceRender?.setDisplayFps(encodeParam.fps)
            sceneItem.surfaceRender?.setConvertToYuv(encodeParam.convertToYuv)

            surfaceRenders[encodeSurface!!.consumer] = sceneItem
            // Each frame the consumer draws sends an asynchronous drainVideoEncode message, so
            // encoder output is pulled after every frame.
            sceneItem.surfaceRender!!.setOnSurfaceDrawOnceListener(object : SurfaceRender.OnSurfaceDrawOnceListener {
                override fun onSurfaceDrawOnce(timestamp: Long) {
                    getRouter().sendMessage(IMessageRouter.EventMessage("drainVideoEncode", getId(), null))
                }
            })
            if (handler?.hasMessages(MSG_DRAW) == false) {
                sendMessageInternal(MSG_DRAW)
            }
            return true
        }

    }

    /**
     * Teardown order: detach the pool from the producer, destroy and release the consumer, release
     * the producer only if this module created it offscreen, and release the pool last, after both
     * renderers have dropped it.
     */
    @Subscribe
    fun removeEncodeSurface() {
        log(" renderer  remove surface ${encodeSurface == null}  ")
        if (encodeSurface == null) {
            return
        } else {
            val producer = surfaceRenders[encodeSurface!!.producer]
            producer?.surfaceRender?.setFrameBufferPool(null)

            val consumer = surfaceRenders[encodeSurface!!.consumer]
            consumer?.surfaceRender?.sendSurfaceDestroyed()
            consumer?.surfaceRender?.sendRelease(true)

            if (encodeSurface!!.offscreen) {
                log(" renderer  remove offscreen surface  ${encodeSurface!!.producer} ")
                val offSurface =  surfaceRenders[encodeSurface!!.producer]
                offSurface?.surfaceRender?.sendSurfaceDestroyed()
                offSurface?.surfaceRender?.sendRelease()
                surfaceRenders.remove(encodeSurface!!.producer)
            }

            surfaceRenders.remove(encodeSurface!!.consumer)
            encodeSurface = null

            if (frameBufferPool != null) {
                frameBufferPool!!.release()
                frameBufferPool = null
            }
        }
    }

    @Subscribe
    fun flipOutputSurfaceVertical(flip:BooleanWrapper) {
        val item = surfaceRenders[View.OUTPUT_SURFACE_ID]
        if(item != null){
            item.surfaceRender?.setVerticalFlip(flip.value)
        }
    }

    @Subscribe
    fun flipOutputSurfaceHorizontal(flip:BooleanWrapper) {
        val item = surfaceRenders[View.OUTPUT_SURFACE_ID]
        if(item != null){
            item.surfaceRender?.setHorizontalFlip(flip.value)
        }
    }


    /**
     * Switches an already registered surface into output mode, writing to encodeParam.surface at
     * the remembered outputFps. It returns false when output is already running or no surface has
     * that id.
     */
    @Subscribe
    fun requestStartOutput(encodeParam: EncodeSurfaceParam): Boolean {
        if (isStartOutputing) return false
        val surfaceSceneItem = surfaceRenders[encodeParam.encodeId]
        if (surfaceSceneItem != null) {
            surfaceSceneItem.surfaceRender?.setConvertToYuv(encodeParam.convertToYuv)
            surfaceSceneItem.surfaceRender?.setRotation(encodeParam.rotation)
            surfaceSceneItem.surfaceRender?.setDisplayFps(outputFps)
            surfaceSceneItem.surfaceRender?.setEncodeSurface(encodeParam.surface)
            surfaceSceneItem.surfaceRender?.setOutputMode(true)
            outputSurfaceId = encodeParam.encodeId
            isStartOutputing = true
            return true
        }
        return false
    }

    @Subscribe
    fun requestStopOutput() {
        // Only the output flags are reset; the surface's item stays in the map until
        // removeOutputSurface or removeSurface runs.
        if (!isStartOutputing) return
        // The output surface is told its surface is gone only when it is still registered.
        val surfaceSceneItem = surfaceRenders[outputSurfaceId]
        if (surfaceSceneItem != null) {
            surfaceSceneItem.surfaceRender?.sendSurfaceDestroyed()
        }
        isStartOutputing = false
        outputSurfaceId = -1
    }

    @Subscribe
    fun requestOutputFps(fps: IntWrapper) {
        // Stored before the guard, so a rate set while idle takes effect on the next start.
        outputFps = fps.value
        if (!isStartOutputing) return
        val surfaceSceneItem = surfaceRenders[outputSurfaceId]
        if (surfaceSceneItem != null) {
            surfaceSceneItem.surfaceRender?.setDisplayFps(fps.value)
        }
    }

    @Subscribe
    fun resumeSurfaceRenderer(surfaceId: IntWrapper) {
        val renderItem = surfaceRenders[surfaceId.value]
        if (renderItem != null) {
            renderItem.surfaceRender?.setSurfaceResume()
        }
    }

    @Subscribe
    fun pauseSurfaceRenderer(surfaceId: IntWrapper) {
        val renderItem = surfaceRenders[surfaceId.value]
        if (renderItem != null) {
            renderItem.surfaceRender?.setSurfacePause()
        }
    }

    /**
     * An unknown surfaceId short-circuits the safe-call chain before scene!! is evaluated, so
     * nothing is pushed.
     */
    @Subscribe
    fun editSurfaceSceneView(edittor: EditorModel) {
        val view = edittor.view
        if (view != null) {
            val scene = editSurfaceSceneView(surfaceRenders[view.surfaceId]?.sceneManager
                , edittor.option
                , view)
            surfaceRenders[view.surfaceId]?.surfaceRender?.setRenderScene(scene!!)
        }
    }

    @Subscribe
    fun editSurfaceSceneFilter(edittor: EditorModel) {
        val filter = edittor.filter
        if (filter != null) {
            val scene = editSurfaceSceneFilter(surfaceRenders[filter.surfaceId]?.sceneManager
                , edittor.option
                , filter)
            surfaceRenders[filter.surfaceId]?.surfaceRender?.setRenderScene(scene!!)
        }
    }

    /**
     * Each tick draws every surface, counts one frame, logs and uploads FPS every 5 seconds, logs
     * this tick's duration, and reschedules itself.
     */
    override fun handleModuleInternalMesssage(msg: IMessageRouter.InternalMessage) {

        when (msg.what) {
            MSG_DRAW -> {

                // This local value shadows the field; it times only this tick, while
                // this.startTime marks the FPS window.
                val startTime = System.currentTimeMillis()

                surfaceRenders.values.forEach {
                    it.surfaceRender?.sendDraw()
                }

                fpsCounter.count()

                val now = System.currentTimeMillis()
                if (now - this.startTime >= 5000) {
                    this.startTime = now
                    fpsCounter.update()
                    L.debug("RalroRixMax-FPS", "Video FPS_LISTENER RENDER FPS_USE( " + fpsCounter.fps + " ALL " + fpsCounter.totalFps + " ) ")
                    OssLogServiceUpload.instance.setRenderLog(OssLogServiceUpload.instance.getFPSLogFormat("5000", fpsCounter.totalFps.toString() + "", fpsCounter.fps.toString() + ""))
                    fpsCounter.reset()
                }
                L.debug("RalroRixMax-FPS", "Video DEAW_TIME RENDER TIME_USE( " + (now - startTime) + " ) ")
                lastDrawTime = now
                // schedule the next draw on the next multiple of drawInternal
                val uptime = SystemClock.uptimeMillis()
                // Example with drawInternal 11: uptime 1005 gives 1005 % 11 = 4, so nextDraw =
                // 1005 + 7 = 1012. An exact multiple such as 1001 gives remainder 0 and schedules
                // 1012, so a tick is never scheduled for the current instant.
                val nextDraw = uptime + (drawInternal - uptime % drawInternal)
                sendMessageAtTimeInternal(MSG_DRAW, nextDraw)


            }
        }
    }

    /**
     * When the map becomes empty the pending tick is removed, which stops the draw loop; the add
     * paths restart it through their hasMessages check.
     */
    private fun removeSurface(surfaceId: Int) {
        val surfacesSceneItem = surfaceRenders[surfaceId]
        surfacesSceneItem?.surfaceRender?.sendSurfaceDestroyed()
        surfacesSceneItem?.surfaceRender?.sendRelease()
        surfaceRenders.remove(surfaceId)

        if (surfaceRenders.isEmpty()) {
            handler?.removeMessages(MSG_DRAW)
        }
    }


    /**
     * Creates an item only when the id is absent, so repeated calls only update fps and drawOnes.
     * When needRenderSingle is false the renderer is bound to the calling thread's looper, which
     * must exist, and to the module's EGL core. Non-offscreen views get a listener that forwards
     * their lifecycle by id.
     */
    private fun addPreviewSurface(surfaceParam: SurfaceParam, changeSurfaceId: Int? = null): SurfaceRender? {
        val id = changeSurfaceId ?: surfaceParam.surfaceId
        val setting = surfaceParam.setting
        if (surfaceRenders[id] == null) {
            val sceneItem = SurfaceSceneItem()
            sceneItem.surfaceRender = SurfaceRender(sceneRender!!, textureSource!!, setting.needRenderSingle)
            if (!setting.needRenderSingle) {
                sceneItem.surfaceRender?.prepareLooper(Looper.myLooper()!!, eglCore!!)
            }

            if (!surfaceParam.offscreen) {
                surfaceParam.surface?.surfaceTextureListener = SceneSurfaceRender(id)
            }

            surfaceRenders[id] = sceneItem
        }

        surfaceRenders[id]?.surfaceRender?.setDisplayFps(setting.fps)
        surfaceRenders[id]?.surfaceRender?.setDrawOnes(setting.drawOnes)

        return surfaceRenders[id]?.surfaceRender
    }


    /**
     * Applies one edit to the scene and overlay textures, then returns the regenerated scene. With
     * a null sceneManager the scene edits are skipped, the overlay texture changes still run, and
     * null is returned. Unlisted event ids only regenerate the scene.
     */
    private fun editSurfaceSceneView(sceneManager: SceneManager?, eventId: Int, scene: View?): SceneManager.SurfaceScene? {
        when (eventId) {
            EventId.EVENT_RENDERER_REQUEST_ADD_STICKER -> {
                val sticker = scene as StickerScene
                sceneManager?.addOverlay(sticker)
                overlayManager.addImageTexture(scene.id, sticker.image, !sticker.isCaption)
            }
            EventId.EVENT_RENDERER_REQUEST_ADD_STREAM -> {
                val stream = scene as StreamScene
                sceneManager?.addStreamScene(stream)
            }
            EventId.EVENT_RENDERER_REQUEST_REMOVE_STREAM -> {
                sceneManager?.removeStreamScene(scene!!.id)
            }
            EventId.EVENT_RENDERER_REQUEST_ADD_PIP -> {
                sceneManager?.addPip(scene as PipStreamScene)
            }
            EventId.EVENT_RENDERER_REQUEST_REMOVE_PIP -> {
                sceneManager?.removePip()
            }
            EventId.EVENT_RENDERER_REQUEST_SET_BACKGROUND_IMAGE -> {
                val background = scene as BackgroundScene
                // The previous background's texture is removed before the new one is added, so
                // each scene keeps at most one background texture.
                sceneManager?.background?.let { overlayManager.removeOverlay(it.id) }
                sceneManager?.setBackgroundScene(background)
                overlayManager.addImageTexture(scene.id, background.bmp, true)
            }
            EventId.EVENT_RENDERER_REQUEST_REMOVE_BACKGROUND_IMAGE -> {
                sceneManager?.background?.let { overlayManager.removeOverlay(it.id) }
                sceneManager?.setBackgroundScene(null)
            }
            EventId.EVENT_RENDERER_REQUEST_ADD_MULTI_STREAM -> {
                val multiStream = scene as MultiStreamScene
                sceneManager?.addMultiStreamScene(multiStream)
            }
            EventId.EVENT_RENDERER_REQUEST_REMOVE_MULTI_STREAM -> {
                sceneManager?.removeMultiStreamScene()
            }
            EventId.EVENT_RENDERER_REQUEST_REMOVE_STICKER->{
                sceneManager?.removeOverlay(scene!!.id)
                overlayManager.removeOverlay(scene!!.id)
            }

            45->{
                sceneManager?.hideStream((scene as StreamScene).stream)
            }
            EventId.EVENT_RENDERER_REQUEST_HIDE_STICKER->{
                sceneManager?.hideOverlay(scene!!.id)
            }
            EventId.EVENT_RENDERER_REQUEST_ADD_PIP_IMAGE->{
                val picInPic = scene as PipImageScene
                sceneManager?.addPipWithImage(picInPic)
                overlayManager.addImageTexture(picInPic.id,picInPic.main, true)
            }
            EventId.EVENT_RENDERER_REQUEST_REMOVE_PIP_IMAGE->{
                sceneManager?.removePipWithImage()
                overlayManager.removeOverlay(scene!!.id)
            }

            else -> {
            }
        }
        return sceneManager?.generateSceneWithoutHide()

    }

    /**
     * Filters change only scene state, never overlay textures; a null sceneManager makes this a
     * no-op that returns null.
     */
    private fun editSurfaceSceneFilter(sceneManager: SceneManager?, eventId: Int, filter: Filter?): SceneManager.SurfaceScene? {
        when (eventId) {
            EventId.EVENT_RENDERER_REQUEST_ADD_GFILTER -> {
                sceneManager?.addGreenFilter(filter as GreenFilter)
            }
            EventId.EVENT_RENDERER_REQUEST_REMOVE_GFILTER -> {
                sceneManager?.removeGreenFilter()

            }
            EventId.EVENT_RENDERER_REQUEST_ADD_BFILTER -> {
                sceneManager?.addBeautyFilter(filter as BeautyFilter)
            }
            EventId.EVENT_RENDERER_REQUEST_REMOVE_BFILTER -> {
                sceneManager?.removeBeautyFilter()
            }
            else -> {
            }
        }

        return sceneManager?.generateSceneWithoutHide()

    }

    /**
     * producer is the surface that draws the scene and consumer is the encoder renderer's id.
     * offscreen marks a producer created by addEncodeSurface that must be released with the
     * pipeline.
     */
    class EncodeInfo(val producer: Int, val consumer: Int, val offscreen: Boolean = false)

    /**
     * Looks up the item on every callback, so events that arrive after the surface was removed are
     * dropped. Returning true from onSurfaceTextureDestroyed lets the TextureView release its
     * SurfaceTexture.
     */
    inner class SceneSurfaceRender(private val surfaceId :Int) : TextureView.SurfaceTextureListener{
        override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture?, width: Int, height: Int) {
            val sceneItem = surfaceRenders[surfaceId]
            if (sceneItem != null) {
                sceneItem.surfaceRender?.sendSurfaceChanged(surface!!, width, height)
            }
        }

        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture?): Boolean {
            val sceneItem = surfaceRenders[surfaceId ]
            if (sceneItem != null) {
                sceneItem.surfaceRender?.sendSurfaceDestroyed()
            }
            return true
        }

        override fun onSurfaceTextureAvailable(surface: SurfaceTexture?, width: Int, height: Int) {
            val sceneItem = surfaceRenders[surfaceId ]
            if (sceneItem != null) {
                sceneItem.surfaceRender?.sendSurfaceAvailable(surface!!, width, height)
            }
        }

        override fun onSurfaceTextureUpdated(surface: SurfaceTexture?) {
        }
    }


    /**
     * Pairs a renderer with that surface's scene state; sceneManager is created with the item, and
     * surfaceRender is assigned right after construction.
     */
    inner class SurfaceSceneItem {
        var surfaceRender: SurfaceRender? = null
        var sceneManager: SceneManager = SceneManager()
    }
}
