/*
 * Keeps a local model of each output surface's scene (plain streams, picture-in-picture, stickers,
 * background, split view, filters, output flips) and turns edits into named requests that are
 * posted on a Handler and sent through the message router. A caller first calls bindOptionSurface;
 * every later scene edit acts on that bound surface and returns -1 or false while none is bound.
 * Adds and removes update the Scene's lists and its id-keyed viewMap, then post an EditorModel
 * that carries an event id and the affected view or filter, so filters can later find their target
 * view by id. Per-stream rotation and mirroring, fit mode and green key settings change only the
 * local model objects and post nothing. Every request uses one callback whose result is discarded.
 */
package com.ralrorix.stream.control

import android.graphics.Bitmap
import android.os.Handler

import com.ralrorix.stream.EventId
import com.ralrorix.stream.ISceneRender
import com.ralrorix.stream.Stream
import com.ralrorix.stream.message.IMessageRouter
import com.ralrorix.stream.model.BackgroundScene
import com.ralrorix.stream.model.BeautyFilter
import com.ralrorix.stream.model.EditorModel
import com.ralrorix.stream.model.GreenFilter
import com.ralrorix.stream.model.MultiStreamScene
import com.ralrorix.stream.model.PipImageScene
import com.ralrorix.stream.model.PipStreamScene
import com.ralrorix.stream.model.StickerScene
import com.ralrorix.stream.model.StreamScene
import com.ralrorix.stream.model.View
import com.ralrorix.stream.utils.BooleanWrapper
import com.ralrorix.stream.utils.IntWrapper
import com.ralrorix.stream.utils.L

/**
 * Scene render proxy that keeps per-surface scene state and forwards edits through the message router
 * @param router Router the request messages are sent through
 * @param ralrorixSender Handler the requests are posted on
 * @param moduleId Module id
 */
internal class SceneRenderIProxy(
    private val router: IMessageRouter,
    private val ralrorixSender: Handler,
    private val moduleId: Int
) : ISceneRender {

    /**
     * Scenes keyed by surface id; entries are created only by bindOptionSurface and this class
     * never removes them.
     */
    private val surfaceScenes = HashMap<Int, Scene>()
    /**
     * -1 means no surface has been bound yet; because bindOptionSurface always creates a Scene for
     * the id it stores, scene lookups fail only before the first bind.
     */
    private var currentOptionSurfaceId = -1


    /**
     * Shared by every request; the result is ignored, so callers see only the local return values
     * and never learn whether the renderer applied an edit.
     */
    private val MESSAGE_CALLBACK = object : IMessageRouter.MessageCallback {
        override fun onResult(result: Any?) {}
    }

    /**
     * Normalizes a pixel rect against its parent and flips the vertical axis so centerY, measured
     * from the top, becomes a distance from the bottom. Example: parent 1080x1920, center (540,
     * 480), size 540x960 gives y = 1920 - 480 = 1440 and region (0.5, 0.75, 0.5, 0.5).
     */
    private fun transformGlPositionAndSize(rect: ISceneRender.DisplayRect, view: View) {
        val width = rect.parentWidth
        val height = rect.parentHeight
        val x = rect.centerX
        val y = height - rect.centerY

        view.setViewPort(width, height)
        view.rotation = rect.rotation
        view.setRegion(
            x / width.toFloat(), y / height.toFloat(),
            rect.width / width.toFloat(), rect.height / height.toFloat()
        )
    }

    /**
     * Selects the surface for all following calls and creates its Scene on first use; binding an
     * id again keeps the state already built for it.
     */
    override fun bindOptionSurface(surfaceId: Int) {
        currentOptionSurfaceId = surfaceId
        if (surfaceScenes[currentOptionSurfaceId] == null)
            surfaceScenes[currentOptionSurfaceId] = Scene()
    }

    /**
     * Returns -1 with no bound scene, otherwise the new StreamScene's id; a null rect leaves the
     * view's viewport and region as StreamScene sets them.
     */
    override fun addStream(stream: Stream, rect: ISceneRender.DisplayRect?): Int {
        val scene = surfaceScenes[currentOptionSurfaceId] ?: return -1

        val streamScene = StreamScene(stream)
        streamScene.surfaceId = currentOptionSurfaceId
        rect?.let {
            transformGlPositionAndSize(rect,streamScene)
        }
        scene.streamScenes.add(streamScene)
        L.d("addStream---gif","rotation ${rect?.rotation}" )

        // Registering the view lets addGreenFilter and addBeautyFilter target this stream through
        // the returned id.
        scene.addViewToMap(streamScene)
        sendRequestMessage("editSurfaceSceneView",EditorModel(EventId.EVENT_RENDERER_REQUEST_ADD_STREAM,streamScene))
        return streamScene.id
    }

    /**
     * Stores 360 minus the given angle, so 90 becomes 270, on every plain StreamScene whose stream
     * equals the argument; returns true even when none match and posts nothing.
     */
    override fun setStreamRotation(stream: Stream, rotation: Float): Boolean {
        val scene = surfaceScenes[currentOptionSurfaceId] ?: return false
        val streamScenes =
            scene.streamScenes.filter { stream == it.stream }
        streamScenes.forEach {
            it.rotation = (360 - rotation)
        }
        return true
    }

    /**
     * Toggles the flag on each matching plain StreamScene, then also on the pip main side, the pip
     * inset and the image-pip inset when they hold this stream. The return value is the last
     * matching StreamScene's new state, or false when no plain StreamScene matched, even if a pip
     * flag was toggled.
     */
    override fun setStreamVerticalMirror(stream: Stream): Boolean {
        val scene = surfaceScenes[currentOptionSurfaceId] ?: return false
        val streamScenes =
            scene.streamScenes.filter { stream == it.stream }
        var flip = false
        streamScenes.forEach {
            it.verticalFlip = !it.verticalFlip
            flip = it.verticalFlip
        }

        if (scene.pip!=null){
            if (scene.pip?.main == stream){
                // Comparing a nullable Boolean with false negates it; pip is non-null here, so
                // true becomes false and false becomes true.
                scene.pip?.verticalFlip = scene.pip?.verticalFlip == false
            }
            if (scene.pip?.pip?.stream == stream){
                scene.pip?.pip?.verticalFlip = scene.pip?.pip?.verticalFlip == false
            }
        }

        if (scene.pipWithImage != null){
            if (scene.pipWithImage?.pip?.stream == stream){
                scene.pipWithImage?.pip?.verticalFlip = scene.pipWithImage?.pip?.verticalFlip == false
            }
        }
        return flip
    }

    /**
     * Same toggling as the vertical version, over the plain StreamScenes first and then the pip
     * and image-pip scenes that hold this stream.
     */
    override fun setStreamHorizontalMirror(stream: Stream): Boolean {
        val scene = surfaceScenes[currentOptionSurfaceId] ?: return false
        var flip = false
        val streamScenes =
            scene.streamScenes.filter { stream == it.stream }
        streamScenes.forEach {
            it.horizontalFlip = !it.horizontalFlip
            flip = it.horizontalFlip
        }
        if (scene.pip!=null){
            if (scene.pip?.main == stream){
                scene.pip?.horizontalFlip = scene.pip?.horizontalFlip == false
            }
            if (scene.pip?.pip?.stream == stream){
                scene.pip?.pip?.horizontalFlip = scene.pip?.pip?.horizontalFlip == false
            }
        }

        if (scene.pipWithImage != null){
            if (scene.pipWithImage?.pip?.stream == stream){
                scene.pipWithImage?.pip?.horizontalFlip = scene.pipWithImage?.pip?.horizontalFlip == false
            }
        }

        return flip
    }

    /**
     * The explicit-value variants touch only plain StreamScenes, leaving pip scenes to
     * setPIPStreamVerticalMirror, and return the argument even when nothing matched.
     */
    override fun setStreamVerticalMirror(stream: Stream, isVertical: Boolean): Boolean {
        val scene = surfaceScenes[currentOptionSurfaceId] ?: return false

        val streamScenes =
            scene.streamScenes.filter { stream == it.stream }

        streamScenes.forEach {
            it.verticalFlip = isVertical
        }
        return isVertical
    }

    override fun setStreamHorizontalMirror(stream: Stream, isHorizontal: Boolean): Boolean {
        val scene = surfaceScenes[currentOptionSurfaceId] ?: return false
        val streamScenes =
            scene.streamScenes.filter { stream == it.stream }
        streamScenes.forEach {
            it.horizontalFlip = isHorizontal
        }
        return isHorizontal
    }

    /**
     * Sets the flag on whichever pip parts hold this stream: the pip main side, its inset, or the
     * image-pip inset; the argument is returned whether or not any matched.
     */
    override fun setPIPStreamVerticalMirror(stream: Stream, isVertical: Boolean): Boolean {
        val scene = surfaceScenes[currentOptionSurfaceId] ?: return false

        if (scene.pip!=null){
            if (scene.pip?.main == stream){
                scene.pip?.verticalFlip = isVertical
            }
            if (scene.pip?.pip?.stream == stream){
                scene.pip?.pip?.verticalFlip = isVertical
            }
        }

        if (scene.pipWithImage != null){
            if (scene.pipWithImage?.pip?.stream == stream){
                scene.pipWithImage?.pip?.verticalFlip = isVertical
            }
        }

        return isVertical
    }

    override fun setPIPStreamHorizontalMirror(stream: Stream, isHorizontal: Boolean): Boolean {
        val scene = surfaceScenes[currentOptionSurfaceId] ?: return false
        if (scene.pip!=null){
            if (scene.pip?.main == stream){
                scene.pip?.horizontalFlip = isHorizontal
            }
            if (scene.pip?.pip?.stream == stream){
                scene.pip?.pip?.horizontalFlip = isHorizontal
            }
        }

        if (scene.pipWithImage != null){
            if (scene.pipWithImage?.pip?.stream == stream){
                scene.pipWithImage?.pip?.horizontalFlip = isHorizontal
            }
        }

        return isHorizontal
    }

    /**
     * Unlike per-stream flips, the surface flip is both stored on the Scene and posted to the
     * renderer.
     */
    override fun setSurfaceVerticalMirror(isVertical: Boolean): Boolean {
        val scene = surfaceScenes[currentOptionSurfaceId] ?: return false
        scene.verticalFlip = isVertical
        sendRequestMessage("flipOutputSurfaceVertical",BooleanWrapper(scene.verticalFlip))
        return isVertical
    }

    override fun setSurfaceHorizontalMirror(isHorizontal: Boolean): Boolean {
        val scene = surfaceScenes[currentOptionSurfaceId] ?: return false
        scene.horizontalFlip = isHorizontal
        sendRequestMessage("flipOutputSurfaceHorizontal",BooleanWrapper(scene.horizontalFlip))
        return isHorizontal
    }

    /**
     * The toggling variants flip the stored surface flag, post it and return its new value.
     */
    override fun setSurfaceVerticalMirror(): Boolean {
        val scene = surfaceScenes[currentOptionSurfaceId] ?: return false
        scene.verticalFlip = !scene.verticalFlip
        sendRequestMessage("flipOutputSurfaceVertical",BooleanWrapper(scene.verticalFlip))
        return scene.verticalFlip
    }

    override fun setSurfaceHorizontalMirror(): Boolean {
        val scene = surfaceScenes[currentOptionSurfaceId] ?: return false
        scene.horizontalFlip = !scene.horizontalFlip
        sendRequestMessage("flipOutputSurfaceHorizontal",BooleanWrapper(scene.horizontalFlip))
        return scene.horizontalFlip
    }

    /**
     * Returns 0 after removing a plain stream; ids of pip, split or sticker views are not in
     * streamScenes, so they return -1.
     */
    override fun removeStream(sceneId: Int): Int {
        val scene = surfaceScenes[currentOptionSurfaceId] ?: return -1
        val streamScene = scene.streamScenes.firstOrNull { sceneId == it.id }
        if (streamScene != null) {
            scene.streamScenes.remove(streamScene)
            scene.removeViewToMap(streamScene)
            sendRequestMessage("editSurfaceSceneView",EditorModel(EventId.EVENT_RENDERER_REQUEST_REMOVE_STREAM,streamScene))
            return 0
        }
        return -1
    }

    /**
     * One split scene per surface: a second add returns -1 until removeMultiStream clears the
     * slot. The border is fixed at 12.
     */
    override fun addMultiStream(left: Stream, right: Stream, rotation: Float): Int {
        val scene = surfaceScenes[currentOptionSurfaceId] ?: return -1
        if (scene.multiStreamScene != null) return -1
        val multiStreamScene = MultiStreamScene(left, right, rotation)
        multiStreamScene.surfaceId = currentOptionSurfaceId
        multiStreamScene.border = 12
        scene.multiStreamScene = multiStreamScene
        scene.addViewToMap(multiStreamScene)
        sendRequestMessage("editSurfaceSceneView",EditorModel(EventId.EVENT_RENDERER_REQUEST_ADD_MULTI_STREAM,multiStreamScene))
        return multiStreamScene.id
    }

    /**
     * Changes only the local split scene; no request is posted.
     */
    override fun setMultiStreamRotation(rotation: Float) {
        val scene = surfaceScenes[currentOptionSurfaceId] ?: return
        if (scene.multiStreamScene != null) {
            scene.multiStreamScene?.splitRotation = rotation
        }
    }

    /**
     * Returns -1 only when no surface is bound; a missing split scene or a different id still
     * returns 0.
     */
    override fun removeMultiStream(sceneId: Int): Int {
        val scene = surfaceScenes[currentOptionSurfaceId] ?: return -1
        if (scene.multiStreamScene == null) return 0
        if (scene.multiStreamScene != null && sceneId == scene.multiStreamScene?.id) {
            scene.removeViewToMap(scene.multiStreamScene!!)
            // The request is posted before the field is cleared so the message still carries the
            // removed scene.
            sendRequestMessage("editSurfaceSceneView",EditorModel(EventId.EVENT_RENDERER_REQUEST_REMOVE_MULTI_STREAM,scene.multiStreamScene))
            scene.multiStreamScene = null
        }
        return 0
    }

    /**
     * Only the inset stream gets the rect; the main stream fills the rest. Assigning replaces any
     * earlier stream pip reference, while the earlier view stays in viewMap.
     */
    override fun addPip(
        main: Stream, pip: Stream,
        rect: ISceneRender.DisplayRect,
        fitmode: Int
    ): Int {
        val scene = surfaceScenes[currentOptionSurfaceId] ?: return -1
        val pipScene = PipStreamScene(main, StreamScene(pip))
        pipScene.surfaceId = currentOptionSurfaceId
        transformGlPositionAndSize(rect, pipScene.pip)
        pipScene.fitMode = fitmode
        scene.pip = pipScene
        scene.addViewToMap(pipScene)
        sendRequestMessage("editSurfaceSceneView",EditorModel(EventId.EVENT_RENDERER_REQUEST_ADD_PIP,pipScene))
        return pipScene.id
    }

    /**
     * The bitmap-main variant is stored in pipWithImage, a separate slot from pip, so a surface
     * can hold one of each.
     */
    override fun addPip(
        main: Bitmap, pip: Stream,
        rect: ISceneRender.DisplayRect,
        fitmode: Int
    ): Int {
        val scene = surfaceScenes[currentOptionSurfaceId] ?: return -1
        val pipScene = PipImageScene(main, StreamScene(pip))
        pipScene.surfaceId = currentOptionSurfaceId
        transformGlPositionAndSize(rect, pipScene.pip)
        pipScene.fitMode = fitmode
        scene.pipWithImage = pipScene
        scene.addViewToMap(pipScene)
        sendRequestMessage("editSurfaceSceneView",EditorModel(EventId.EVENT_RENDERER_REQUEST_ADD_PIP_IMAGE,pipScene))
        return pipScene.id
    }

    /**
     * The stream pip is matched first, then the image pip; 0 is returned whether or not an id
     * matched, and nothing is posted.
     */
    override fun setPipFitMode(sceneId: Int, fitmode: Int): Int {
        val scene = surfaceScenes[currentOptionSurfaceId] ?: return -1
        if (scene.pip != null && sceneId == scene.pip?.id) {
            scene.pip?.fitMode = fitmode
        } else if (scene.pipWithImage != null && sceneId == scene.pipWithImage?.id) {
            scene.pipWithImage?.fitMode = fitmode
        }
        return 0
    }

    /**
     * As in removeMultiStream, the removal is posted before the slot is cleared so the message
     * holds the scene; unmatched ids still return 0.
     */
    override fun removePip(sceneId: Int): Int {
        val scene = surfaceScenes[currentOptionSurfaceId] ?: return -1
        if (scene.pip != null && sceneId == scene.pip?.id) {
            scene.removeViewToMap(scene.pip!!)
            sendRequestMessage("editSurfaceSceneView",EditorModel(EventId.EVENT_RENDERER_REQUEST_REMOVE_PIP,scene.pip))
            scene.pip = null
        } else if (scene.pipWithImage != null && sceneId == scene.pipWithImage?.id) {
            scene.removeViewToMap(scene.pipWithImage!!)
            sendRequestMessage("editSurfaceSceneView",EditorModel(EventId.EVENT_RENDERER_REQUEST_REMOVE_PIP_IMAGE,scene.pipWithImage))
            scene.pipWithImage = null
        }
        return 0
    }

    /**
     * Only the stream pip can be hidden; the scene stays in the model and viewMap, and image-pip
     * ids are ignored.
     */
    override fun hidePip(sceneId: Int): Int {
        val scene = surfaceScenes[currentOptionSurfaceId] ?: return -1
        if (scene.pip != null && sceneId == scene.pip?.id) {
            sendRequestMessage("editSurfaceSceneView",EditorModel(EventId.EVENT_RENDERER_REQUEST_HIDE_PIP,scene.pip))
        }
        return 0
    }

    /**
     * The removal request carries no view, only the filter; the local greenFilter or beautyFilter
     * field keeps its value after this call.
     */
    override fun removeFilter(filterId: Int): Int {
        val scene = surfaceScenes[currentOptionSurfaceId] ?: return -1
        if (scene.greenFilter != null && filterId == scene.greenFilter?.id) {
            sendRequestMessage("editSurfaceSceneFilter",EditorModel(EventId.EVENT_RENDERER_REQUEST_REMOVE_GFILTER,null,scene.greenFilter))
        }else if (scene.beautyFilter != null && filterId == scene.beautyFilter?.id) {
            sendRequestMessage("editSurfaceSceneFilter",EditorModel(EventId.EVENT_RENDERER_REQUEST_REMOVE_BFILTER,null,scene.beautyFilter))
        }
        return 0
    }

    /**
     * Stickers accumulate in overlays, each with its own id; the rect is normalized like stream
     * rects.
     */
    override fun addSticker(
        image: Bitmap, rect: ISceneRender.DisplayRect,
        isCaption: Boolean, scrollType: Int
    ): Int {
        val scene = surfaceScenes[currentOptionSurfaceId] ?: return -1
        val overlay = StickerScene(image,isCaption,scrollType)
        overlay.surfaceId = currentOptionSurfaceId
        transformGlPositionAndSize(rect,overlay)
        scene.overlays += overlay
        scene.addViewToMap(overlay)
        sendRequestMessage("editSurfaceSceneView",EditorModel(EventId.EVENT_RENDERER_REQUEST_ADD_STICKER,overlay))
        return overlay.id
    }

    /**
     * Returns 0 after removing a sticker by id, -1 when no sticker has that id.
     */
    override fun removeSticker(sceneId: Int): Int {
        val scene = surfaceScenes[currentOptionSurfaceId] ?: return -1
        val overlay = scene.overlays.firstOrNull { sceneId == it.id }
        if (overlay != null) {
            scene.overlays.remove(overlay)
            scene.removeViewToMap(overlay)
            sendRequestMessage("editSurfaceSceneView",EditorModel(EventId.EVENT_RENDERER_REQUEST_REMOVE_STICKER,overlay))
            return 0
        }
        return -1
    }

    /**
     * Hiding only posts a request; the sticker stays in overlays and viewMap, so it can still be
     * removed later.
     */
    override fun hideSticker(sceneId: Int): Int {
        val scene = surfaceScenes[currentOptionSurfaceId] ?: return -1
        val overlay = scene.overlays.firstOrNull { sceneId == it.id }
        if (overlay != null) {
            sendRequestMessage("editSurfaceSceneView",EditorModel(EventId.EVENT_RENDERER_REQUEST_HIDE_STICKER,overlay))
            return 0
        }
        return -1
    }

    /**
     * An id missing from viewMap gives a null target, and the filter is still created with it.
     * Each call replaces the surface's previous green filter; the !! cannot fail because the field
     * is set just above.
     */
    override fun addGreenFilter(sceneId: Int, smooth: Float, similarity: Float, spill: Float, mask: Int): Int {
        val scene = surfaceScenes[currentOptionSurfaceId] ?: return -1
        val editorScene = scene.viewMap[sceneId]
        scene.greenFilter = GreenFilter(editorScene, smooth, similarity, spill, mask)
        scene.greenFilter?.surfaceId = currentOptionSurfaceId
        sendRequestMessage("editSurfaceSceneFilter",EditorModel(EventId.EVENT_RENDERER_REQUEST_ADD_GFILTER,null,scene.greenFilter))
        return scene.greenFilter!!.id
    }

    /**
     * Updates the existing green filter's fields in place, posts nothing, and returns 0 even when
     * there is no green filter to update.
     */
    override fun setGreenKeyMode(mask: Int, smooth: Float, similarity: Float, spill: Float): Int {
        val scene = surfaceScenes[currentOptionSurfaceId] ?: return -1
        scene.greenFilter?.mask = mask
        scene.greenFilter?.similarity = similarity
        scene.greenFilter?.smooth = smooth
        scene.greenFilter?.spill = spill
        return 0
    }

    /**
     * A null or unknown sceneId finds no entry in viewMap, so the beauty filter gets a null
     * target. Each call replaces the previous beauty filter.
     */
    override fun addBeautyFilter(sceneId: Int?, beauty: Int): Int {
        val scene = surfaceScenes[currentOptionSurfaceId] ?: return -1
        val editorScene = scene.viewMap[sceneId]
        scene.beautyFilter = BeautyFilter(editorScene, beauty)
        scene.beautyFilter?.surfaceId = currentOptionSurfaceId
        sendRequestMessage("editSurfaceSceneFilter",EditorModel(EventId.EVENT_RENDERER_REQUEST_ADD_BFILTER,null,scene.beautyFilter))
        return scene.beautyFilter!!.id
    }

    /**
     * Pause and resume address the surface by id and do not need a bound scene.
     */
    override fun pauseRenderer(surfaceId: Int) {
        sendRequestMessage("pauseSurfaceRenderer",IntWrapper(surfaceId))
    }

    override fun resumeRenderer(surfaceId: Int) {
        sendRequestMessage("resumeSurfaceRenderer",IntWrapper(surfaceId))
    }

    /**
     * Replaces any current background; the new one is registered in viewMap and posted, and its id
     * is returned.
     */
    override fun setBackgroundImage(background: Bitmap): Int {
        val scene = surfaceScenes[currentOptionSurfaceId] ?: return -1
        val backgroundScene = BackgroundScene(background)
        backgroundScene.surfaceId = currentOptionSurfaceId
        scene.background = backgroundScene
        scene.addViewToMap(backgroundScene)
        sendRequestMessage("setSurfaceBackground",backgroundScene)
        return backgroundScene.id
    }

    /**
     * Removes whatever background the bound surface has, returning 0, or -1 when it has none.
     */
    override fun removeBackground(sceneId: Int): Int {
        val scene = surfaceScenes[currentOptionSurfaceId] ?: return -1
        if (scene.background != null) {
            val result = scene.background!!
            scene.background = null
            scene.removeViewToMap(result)
            sendRequestMessage("removeSurfaceBackground",result)
            return 0
        }
        return -1
    }

    /**
     * Special backgrounds are posted without touching any Scene or viewMap; values other than the
     * no-signal and loading ids are ignored.
     */
    override fun setSpecialBackground(special: Int, image: Bitmap) {
        if (special == View.ID_NOSIGNAL) {
            sendRequestMessage("setNoSignalBackground",BackgroundScene(image))
        } else if (special == View.ID_LOADING) {
            sendRequestMessage("setLoadingBackground",BackgroundScene(image))
        }
    }

    /**
     * Posts a request message to the router on the sender handler
     * @param request request name
     * @param args request argument
     */
    private fun sendRequestMessage(request: String, args: Any?){
        // Posting defers the send to the handler's thread, so requests leave in the order they
        // were posted but only after the calling method has returned.
        ralrorixSender.post(object : Runnable{
            override fun run() {
                router.sendMessageWithCallback(
                    IMessageRouter.EventMessage(request,moduleId,args),
                    MESSAGE_CALLBACK)
            }
        })
    }
    /**
     * Per-surface scene state: streams, pip, overlays, background, filters, flips and the views by id
     */
    inner class Scene {
        /**
         * Plain streams in add order; lookups by id and by stream scan this list.
         */
        val streamScenes = ArrayList<StreamScene>()
        /**
         * Stream-main and bitmap-main pips live in separate slots, each holding at most one scene.
         */
        var pip: PipStreamScene? = null
        var pipWithImage: PipImageScene? = null
        val overlays = ArrayList<StickerScene>()
        var background: BackgroundScene? = null
        var multiStreamScene: MultiStreamScene? = null
        var greenFilter: GreenFilter? = null
        var beautyFilter: BeautyFilter? = null
        /**
         * Output flips for the whole surface, separate from the per-stream flags.
         */
        var verticalFlip = false
        var horizontalFlip = false
        /**
         * Id to view for every added stream, pip, split, sticker and background; filters are not
         * registered, so it serves only to resolve filter targets.
         */
        val viewMap = HashMap<Int, View>()

        /**
         * Removing first and then putting gives the same result as a plain put: a view whose id is
         * already present replaces the earlier entry.
         */
        fun addViewToMap(v: View) {
            if (viewMap.containsKey(v.id)) {
                viewMap.remove(v.id)
            }
            viewMap[v.id] = v
        }

        /**
         * Removing an id that is not present leaves the map unchanged.
         */
        fun removeViewToMap(v: View) {
            if (viewMap.containsKey(v.id)) {
                viewMap.remove(v.id)
            }
        }
    }
}
