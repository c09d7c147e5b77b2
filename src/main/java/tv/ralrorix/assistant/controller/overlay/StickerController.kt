/*
 * Shows a sticker bitmap as an editable overlay and hands a rendered copy to the scene renderer
 * when editing stops. hideOverlay draws the sticker at the overlay's current size into a new
 * bitmap and adds it to the shared surface. showOverlay hides that copy 100 ms after editing
 * resumes. Each state change saves the view's 9-value transform into the sticker, and both
 * removeOverlay variants save it before removing the rendered copy.
 */
package tv.ralrorix.assistant.controller.overlay

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.widget.ImageView
import com.ralrorix.stream.ISceneRender
import com.ralrorix.stream.L
import com.ralrorix.stream.RalrorixStreamer
import tv.ralrorix.assistant.widget.EditOverlayView
import tv.ralrorix.lib.entities.model.Sticker

class StickerController(overlayView: EditOverlayView, sticker: Sticker, surfceId:Int, overlayRender: RalrorixStreamer) : OverlayController(overlayView, sticker, surfceId, overlayRender) {

    private val stickerView: ImageView
    private val sticker: Sticker
    /**
     * Handle of the sticker added to the scene; null while none has been added.
     */
    private var stickerGl: Int? = null

    init {
        stickerView = overlayView.contentView as ImageView
        stickerView.setImageBitmap(sticker.bmp)
        this.sticker = sticker
        overlayView.setTag(this)
    }

    override fun showOverlay() {
        if (stickerGl != null) {
            val glId = stickerGl!!
            // The hide runs 100 ms later and only if stickerGl still holds the same handle, so a
            // sticker re-added by hideOverlay in the meantime is not hidden.
            overlayView.postDelayed({
                if (stickerGl == glId) {
                    sceneRender.hideSticker(glId)
                }
            }, 100)
            sticker.transform = FloatArray(9)
            overlayView.getTransform(sticker.transform)
            listener?.onOverlayEdit(sticker)
        }
    }

    override fun hideOverlay() {
        if (stickerGl != null) {
            // Removes the previous copy first, so each hideOverlay leaves exactly one rendered
            // sticker.
            sceneRender.removeSticker(stickerGl!!)
            stickerGl = null
        }
        addStickerToGl()
        sticker.transform = FloatArray(9)
        overlayView.getTransform(sticker.transform)//save transform
        listener?.onOverlayAddToGl(sticker)
    }

    override fun removeOverlay(isBindTemplate: Boolean) {
        sticker.transform = FloatArray(9)
        overlayView.getTransform(sticker.transform)
        if (stickerGl != null) {
            sceneRender.removeSticker(stickerGl!!)
        }
        super.removeOverlay(isBindTemplate)
    }

    override fun removeOverlay() {
        sticker.transform = FloatArray(9)
        overlayView.getTransform(sticker.transform)
        if (stickerGl != null) {
            sceneRender.removeSticker(stickerGl!!)
        }
        super.removeOverlay()
    }

    private fun addStickerToGl() {
        val size = overlaySize
        // The bitmap is rasterized at the overlay's current size rather than the sticker's stored
        // w/h.
        val stickerBitmap = generateStickerBitmap(size[0].toInt(), size[1].toInt())
        var ow =overlayView.width
        var oh = overlayView.height
        // A view that has not been laid out reports 0, so the sticker's stored pw/ph are used
        // instead.
        if (ow == 0 || oh ==0) {
            ow=sticker.pw.toInt()
            oh=sticker.ph.toInt()
        }
        L.d(TAG,"sticker view w : "+overlayView.width+" h : "+overlayView.height)
        // Without a view center, the center is derived from the stored size plus translation; for
        // example, pw=200 and translateX=50 give x=150.
        val overlayCenter = overlayView.center  ?: FloatArray(2).apply {
            this[0] = sticker.pw / 2 + overlayView.translateX
            this[1] = sticker.ph / 2 + overlayView.translateY
        }
        val rect = ISceneRender.DisplayRect(overlayCenter[0].toInt(),overlayCenter[1].toInt(),size[0].toInt(),size[1].toInt(),ow,oh)
        sceneRender.bindOptionSurface(surfaceId)
        stickerGl = sceneRender.addSticker(stickerBitmap,rect)
    }

    companion object {
        val TAG = "StickerController"
    }
    override val overlayType: Int
        get() = OverlayController.TYPE_STICKER

    /**
     * Scales the source bitmap to fill width by height; for example, sticker.w=200 and width=300
     * give sx=1.5. Requires sticker.bmp to be non-null.
     */
    private fun generateStickerBitmap(width: Int, height: Int): Bitmap {
        val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        val matrix = Matrix()
        val sx = width / sticker.w
        val sy = height / sticker.h
        matrix.postScale(sx, sy)
        canvas.drawBitmap(sticker.bmp!!, matrix, null)
        return bmp
    }
}
