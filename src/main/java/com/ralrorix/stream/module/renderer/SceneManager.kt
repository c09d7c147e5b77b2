/*
 * Holds the renderer's current composition: stream scenes and sticker overlays in lists, and
 * filters, picture-in-picture, multi-stream and background scenes in nullable single slots.
 * Callers change it through the add, remove and hide methods, then take a snapshot with
 * generateScene or generateSceneWithoutHide, which copy everything into a new SurfaceScene. Hiding
 * is separate from removal, so a hidden item stays registered and appears only in the unfiltered
 * snapshot.
 */
package com.ralrorix.stream.module.renderer

import com.ralrorix.stream.Stream
import com.ralrorix.stream.model.BackgroundScene
import com.ralrorix.stream.model.BeautyFilter
import com.ralrorix.stream.model.GreenFilter
import com.ralrorix.stream.model.MultiStreamScene
import com.ralrorix.stream.model.PipImageScene
import com.ralrorix.stream.model.PipStreamScene
import com.ralrorix.stream.model.StickerScene
import com.ralrorix.stream.model.StreamScene

class SceneManager {
    val streamScenes = ArrayList<StreamScene>()
    val overlays = ArrayList<StickerScene>()
    /**
     * Ids of overlays that generateSceneWithoutHide leaves out; matched by id alone, so an id can
     * be hidden before its overlay is added.
     */
    val overlayHides = ArrayList<Int>()
    /**
     * Streams whose scenes generateSceneWithoutHide skips, compared by equality with each
     * StreamScene's stream.
     */
    val streamHides = ArrayList<Stream>()
    var greenFilter: GreenFilter? = null
    var beautyFilter: BeautyFilter? = null
    var pip: PipStreamScene? = null
    var pipImageScene: PipImageScene? = null
    var multiScene: MultiStreamScene? = null
    var background: BackgroundScene? = null
    /**
     * nosignal and loading have no setter methods; they are assigned directly and copied into
     * every snapshot.
     */
    var nosignal: BackgroundScene? = null
    var loading: BackgroundScene? = null

    fun addStreamScene(scene: StreamScene) {
        streamScenes.add(scene)
    }

    fun removeStreamScene(sceneId: Int) {
        // Removes the first scene with this id and also drops a hide entry for its stream.
        val streamScene = streamScenes.firstOrNull { sceneId == it.id }
        streamScene?.let { streamScenes.remove(it) }
        streamScene?.stream?.let { streamHides.remove(it) }
    }

    fun setBackgroundScene(background: BackgroundScene?) {
        this.background = background
    }

    fun addOverlay(overlay: StickerScene) {
        overlays.add(overlay)
        // The add time is stamped on the overlay itself.
        overlay.time = System.currentTimeMillis()
    }

    fun removeOverlay(overlayId: Int) {
        val streamScene = overlays.firstOrNull { overlayId == it.id }
        streamScene?.let { overlays.remove(it) }
        // The hide entry is dropped even when no overlay has this id.
        overlayHides.remove(overlayId)
    }

    /**
     * No duplicate check: each call appends another entry.
     */
    fun hideOverlay(overlayId: Int) {
        overlayHides.add(overlayId)
    }

    fun hideStream(stream: Stream) {
        streamHides.add(stream)
    }

    fun addGreenFilter(green: GreenFilter) {
        greenFilter = green
    }

    fun removeGreenFilter() {
        greenFilter = null
    }

    fun addBeautyFilter(beauty: BeautyFilter) {
        beautyFilter = beauty
    }

    fun removeBeautyFilter() {
        beautyFilter = null
    }

    fun addPip(pip: PipStreamScene) {
        this.pip = pip
    }

    fun removePip() {
        pip = null
    }

    fun addPipWithImage(pip: PipImageScene) {
        this.pipImageScene = pip
    }

    fun removePipWithImage() {
        this.pipImageScene = null
    }

    fun addMultiStreamScene(scene: MultiStreamScene) {
        multiScene = scene
    }

    fun removeMultiStreamScene() {
        multiScene = null
    }

    /**
     * Builds a snapshot with new lists holding only the overlays and stream scenes that are not
     * hidden, which are the same object references this manager holds, plus every single-slot
     * scene and filter; useTipWhenNoSource stays false.
     */
    fun generateSceneWithoutHide(): SurfaceScene {
        val surfaceScene = SurfaceScene()
        surfaceScene.overlays.addAll(overlays.filter { !overlayHides.contains(it.id) })
        surfaceScene.streamScenes.addAll(streamScenes.filter { !streamHides.contains(it.stream) })
        surfaceScene.pip = pip
        surfaceScene.pipImageScene = pipImageScene
        surfaceScene.greenFilter = greenFilter
        surfaceScene.beautyFilter = beautyFilter
        surfaceScene.multiScene = multiScene
        surfaceScene.background = background
        surfaceScene.nosignal = nosignal
        surfaceScene.loading = loading
        return surfaceScene
    }

    /**
     * Same as generateSceneWithoutHide, but hidden overlays and streams are included.
     */
    fun generateScene(): SurfaceScene {
        val surfaceScene = SurfaceScene()
        surfaceScene.overlays.addAll(overlays)
        surfaceScene.streamScenes.addAll(streamScenes)
        surfaceScene.pip = pip
        surfaceScene.pipImageScene = pipImageScene
        surfaceScene.greenFilter = greenFilter
        surfaceScene.beautyFilter = beautyFilter
        surfaceScene.multiScene = multiScene
        surfaceScene.background = background
        surfaceScene.nosignal = nosignal
        surfaceScene.loading = loading
        return surfaceScene
    }

    /**
     * Clears the lists, the hide entries and every slot except nosignal and loading, which keep
     * their values.
     */
    fun releaseAllScene() {
        streamScenes.clear()
        overlays.clear()
        greenFilter = null
        beautyFilter = null
        pip = null
        pipImageScene = null
        multiScene = null
        background = null
        overlayHides.clear()
        streamHides.clear()
    }

    /**
     * Snapshot handed to the drawing side; since it is an inner class, each instance keeps a
     * reference to the SceneManager that built it.
     */
    inner class SurfaceScene {
        val streamScenes = ArrayList<StreamScene>()
        val overlays = ArrayList<StickerScene>()
        var greenFilter: GreenFilter? = null
        var beautyFilter: BeautyFilter? = null
        var pip: PipStreamScene? = null
        var pipImageScene: PipImageScene? = null
        var multiScene: MultiStreamScene? = null
        var background: BackgroundScene? = null
        /**
         * Neither generate method sets this, so it stays false unless the caller sets it on the
         * snapshot.
         */
        var useTipWhenNoSource = false
        var nosignal: BackgroundScene? = null
        var loading: BackgroundScene? = null
    }
}
