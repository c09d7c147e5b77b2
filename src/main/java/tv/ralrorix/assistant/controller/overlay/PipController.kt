/*
 * Shows a picture-in-picture stream as an editable overlay that moves between two render targets.
 * While editing, the stream plays on the overlay's own TextureView surface (pipSurfaceId, stream
 * pipGl). When editing ends, addPipToGl adds the stream to the shared surface (surfaceId) at the
 * overlay's position and size, then pauses the preview surface. showOverlay reverses this through
 * addPipShareScene. Green filters are tracked per target (moveGreenFilter on the preview,
 * greenMainFilter on the shared surface), and each is removed before it is replaced.
 */
package tv.ralrorix.assistant.controller.overlay

import android.view.TextureView
import com.ralrorix.stream.ISceneRender
import com.ralrorix.stream.L
import com.ralrorix.stream.Stream
import com.ralrorix.stream.RalrorixStreamer
import com.ralrorix.stream.sceneRender
import com.ralrorix.stream.model.DisplaySetting
import com.ralrorix.stream.model.StreamScene
import tv.ralrorix.assistant.widget.EditOverlayView
import tv.ralrorix.lib.entities.model.PipOverlay

class PipController(overlayView: EditOverlayView, pipStream: Stream, pip: PipOverlay, surfaceId: Int, overlayRender: RalrorixStreamer) : OverlayController(overlayView, pip, surfaceId, overlayRender) {

    private val pipView: TextureView
    /**
     * Id of the render surface created on pipView; it stays -1 until init registers it.
     */
    private var pipSurfaceId: Int = -1
    /**
     * Handle of the stream added to the shared surface at surfaceId; null until addPipToGl first
     * runs.
     */
    private var pipMainGl: Int? = null
    /**
     * Handle of the preview stream added on pipView's own surface.
     */
    private var pipGl: Int? = null
    var greenUseFilter: Boolean = false
    private var moveGreenFilter:Int?=null
    private var greenMainFilter: Int? = null
    var greenSmooth: Int = 0
    var greenSimilarity: Int = 0
    var greenSpill: Int = 0
    private var pipStream:Stream = pipStream

    // Single instance so a pending post can be cancelled with removeCallbacks
    private val hidePipGl: Runnable

    init {
        pipView = overlayView.contentView as TextureView
        pipView.isOpaque = false
        pipSurfaceId = overlayRender.addRenderSurface(pipView, DisplaySetting(20, false))
        // The preview surface is bound before the stream is added, so the stream is created on
        // pipView rather than on the shared surface.
        sceneRender.bindOptionSurface(pipSurfaceId)
        pipGl = sceneRender.addStream(pipStream)
        // Reads pipMainGl when it runs, not when it is created, so it hides whichever
        // shared-surface stream is current at that moment.
        hidePipGl = Runnable { pipMainGl?.let { sceneRender.hidePip(it) } }
        // The controller starts in the editing state: preview surface running and the
        // shared-surface copy removed.
        addPipShareScene()

        overlayView.setScaleContent(false)
    }

    override fun showOverlay() {
        pipView?.apply {
            addPipShareScene()
        }
    }

    /**
     * Rebuilds the preview stream for the new source and reapplies the stored green settings. The
     * shared-surface copy is rebuilt here only when isEditStarted is false; otherwise hideOverlay
     * rebuilds it later.
     */
    fun changeStream(stream: Stream){
        pipStream = stream
        sceneRender.bindOptionSurface(pipSurfaceId)
        if (moveGreenFilter !=null){
            sceneRender.removeFilter(moveGreenFilter!!)
            moveGreenFilter = null
        }
        if (pipGl!=null){
            sceneRender.removeStream(pipGl!!)
        }
        pipGl = sceneRender.addStream(stream)
        if (greenUseFilter && pipGl!=null){
            moveGreenFilter = sceneRender.addGreenFilter(pipGl!!,greenSmooth.toFloat(),greenSimilarity.toFloat(),-1.0f)
        }
        if (!isEditStarted){
            addPipToGl()
        }
    }

    override val overlayType: Int
        get() = OverlayController.TYPE_PIP

    override fun hideOverlay() {
        addPipToGl()
    }

    private fun addPipToGl() {
        var ow = overlayView.width
        var oh = overlayView.height
        L.d(StickerController.TAG,"pip view w : "+overlayView.width+" h : "+overlayView.height)
        // A view that has not been laid out reports 0, so the overlay's stored pw/ph are used
        // instead.
        if (ow == 0 || oh ==0) {
            ow = overlay.pw.toInt()
            oh = overlay.ph.toInt()
        }
        // Without a stored center, the center is derived from the stored size plus translation;
        // for example, pw=400 and translateX=100 give centerX=300.
        val overlayCenter = overlayCenter  ?: FloatArray(2).apply {
            this[0] = overlay.pw / 2 + overlayView.translateX
            this[1] = overlay.ph / 2 + overlayView.translateY
        }
        val centerX = overlayCenter[0]
        val centerY = overlayCenter[1]
        val overlaySize = overlaySize
        sceneRender.bindOptionSurface(surfaceId)
        // Removes the previous shared-surface stream so that repeated calls do not stack copies.
        if (pipMainGl != null) {
            L.d("RalrorixPhoneCamera", "addPipToGl pipMainGl != null removeStream(pipMainGl!!)")
            sceneRender.removeStream(pipMainGl!!)
        }
        val rect = ISceneRender.DisplayRect(centerX.toInt(),centerY.toInt(),overlaySize[0].toInt(),overlaySize[1].toInt(),ow,oh)
        L.d("RalrorixPhoneCamera","addGreenPip stream=${pipStream.sourceName} W=${overlaySize[0].toInt()} H =${overlaySize[1].toInt()}  ow=$ow oh=$oh overlayViewWidth=${overlayView.width}overlayViewHeight=${overlayView.height}")
        pipMainGl = sceneRender.addStream(pipStream,rect)
        // Cancels any pending hide from addPipShareScene, because that runnable reads pipMainGl
        // and would otherwise hide the stream just added.
        overlayView.removeCallbacks(hidePipGl)
        // Preview rendering stays stopped until addPipShareScene resumes it.
        sceneRender.pauseRenderer(pipSurfaceId)
        if (greenUseFilter && pipMainGl!=null){
            if (greenMainFilter !=null){
                sceneRender.removeFilter(greenMainFilter!!)
                greenMainFilter = null
            }
            greenMainFilter = sceneRender.addGreenFilter(pipMainGl!!,greenSmooth.toFloat(),greenSimilarity.toFloat(),-1.0f)
        }
    }

    override fun notifyTransform() {
        val scale = overlayView.scale
        pipView.scaleX = scale[0]
        pipView.scaleY = scale[1]
    }

    /**
     * Stores the settings so that later rebuilds in changeStream and addPipToGl reuse them, then
     * replaces the filter on each target. Each block first binds the surface its stream lives on;
     * passing false simply removes both filters.
     */
    fun setUseGreenFilter(useGreenFilter: Boolean, smooth: Int, similarity: Int) {
        greenSmooth = smooth
        greenSimilarity = similarity
        greenUseFilter = useGreenFilter
        sceneRender.bindOptionSurface(surfaceId)
        if (greenMainFilter !=null){
            sceneRender.removeFilter(greenMainFilter!!)
            greenMainFilter = null
        }
        if (useGreenFilter && pipMainGl!=null){
            greenMainFilter = sceneRender.addGreenFilter(pipMainGl!!,smooth.toFloat(),similarity.toFloat(),-1.0f)
        }

        sceneRender.bindOptionSurface(pipSurfaceId)
        if (moveGreenFilter !=null){
            sceneRender.removeFilter(moveGreenFilter!!)
            moveGreenFilter = null
        }

        if (useGreenFilter && pipGl!=null){
            moveGreenFilter = sceneRender.addGreenFilter(pipGl!!,smooth.toFloat(),similarity.toFloat(),-1.0f)
        }
    }

    /**
     * Resumes the preview surface and removes the shared-surface stream, then hides pipMainGl
     * through hidePipGl 100 ms later.
     */
    private fun addPipShareScene() {
        sceneRender.resumeRenderer(pipSurfaceId)
        sceneRender.bindOptionSurface(surfaceId)
        if (pipMainGl != null) {
            sceneRender.removeStream(pipMainGl!!)
        }
        overlayView.postDelayed(hidePipGl, 100)
    }

    private fun generatePipSurfaceStream(stream: Stream, surfaceId: Int): StreamScene {
        val streamScene = StreamScene(stream).apply {
            this.surfaceId = surfaceId
        }
        return streamScene
    }

    /**
     * Removes the shared-surface stream, then drops the preview surface that was registered in
     * init.
     */
    override fun removeOverlay() {
        super.removeOverlay()
        val sceneRender = overlayRender.sceneRender
        sceneRender.bindOptionSurface(surfaceId)
        if(pipMainGl != null){
            sceneRender.removeStream(pipMainGl!!)
        }
        overlayRender.removeRenderSurface(pipSurfaceId)
    }

}
