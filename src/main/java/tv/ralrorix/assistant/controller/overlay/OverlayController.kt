/*
 * Binds an editable overlay view to an Overlay model and the streamer's scene render, and wires
 * the view's transform, cancel and confirm buttons to scaling, removal and edit completion.
 * Construction copies the model's transform and size into the view, then starts an edit session
 * that shows the view and calls the subclass's showOverlay. Confirming ends the session, hides the
 * view and calls hideOverlay. The isEditStarted and isDeleted flags gate this lifecycle: removal
 * is one-way, and the listener hears of it at most once. Subclasses supply the overlay type, the
 * show and hide behaviour, and an optional reaction to transforms through notifyTransform.
 */
package tv.ralrorix.assistant.controller.overlay

import android.graphics.PointF
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import com.ralrorix.stream.ISceneRender
import com.ralrorix.stream.RalrorixStreamer
import tv.ralrorix.assistant.R
import tv.ralrorix.assistant.widget.EditOverlayView
import tv.ralrorix.lib.entities.model.Overlay

abstract class OverlayController constructor
    (protected val overlayView: EditOverlayView,
     val overlay: Overlay,
     protected val surfaceId: Int,
     protected val overlayRender: RalrorixStreamer) {

    // True from editTimeStart until editCompleted. editCompleted and isEditCompleted read it to
    // tell an open session from a finished one.
    protected var isEditStarted = false
    protected val sceneRender: ISceneRender
    // Stays null until setOverlayEditListener is called. While it is null, removal happens without
    // any callback.
    protected var listener: OverlayEditListener? = null
    // Set once by either removeOverlay and never cleared. After that, both removal methods do
    // nothing, and editCompleted returns right after activating the view.
    private var isDeleted = false;
    // Anchor factor used by scaleByPointer to turn pointer scale into a relative factor for the
    // view. Init sets it to 1 after the session has started.
    private var ceof: Float = 0.toFloat()

    init {
        sceneRender = overlayRender.getSceneRender()
        // The view carries its controller as its tag, so code that holds only the view can get
        // back to this controller.
        overlayView.tag = this
        val btnTransform = overlayView.findViewById<View>(R.id.btn_edit_overlay_transform)
        if (btnTransform != null) {
            btnTransform.setOnTouchListener(object : View.OnTouchListener {
                private var mLastX: Float = 0.toFloat()
                private var mLastY: Float = 0.toFloat()

                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    when (event.actionMasked) {
                        MotionEvent.ACTION_DOWN -> {
                            // The touch x and y are relative to the handle, so adding its left and
                            // top gives a point in the handle's parent coordinates.
                            mLastX = v.left + event.x
                            mLastY = v.top + event.y
                        }
                        MotionEvent.ACTION_MOVE -> {
                            update(v.left + event.x, v.top + event.y)
                            notifyTransform()
                        }
                        else -> {
                        }
                    }
                    // Returning true for every action consumes the gesture, so the handle keeps
                    // receiving the MOVE events that drive scaling.
                    return true
                }

                // Scales the content by the ratio of the pointer's new and last distance from the content center
                private fun update(x: Float, y: Float) {
                    val rect = overlayView.contentView
                    val cx = rect.left + rect.width / 2
                    val cy = rect.top + rect.height / 2
                    val ccx = cx.toFloat()
                    val ccy = cy.toFloat()
                    val lenC2L = PointF.length(mLastX - ccx, mLastY - ccy)
                    val lenC2C = PointF.length(x - ccx, y - ccy)
                    // Example: the last point was 50 px from the content centre and the new one is
                    // 75 px away, so scale is 1.5 and the content grows by half. If the last point
                    // sat on the centre, lenC2L is 0 and the result is infinite or NaN.
                    val scale = lenC2C / lenC2L
                    // Only an accepted step moves the last point, so after a rejected step the
                    // next move is still measured from the old point.
                    if (!isInfinite(scale) && !isNaN(scale) && scale != 0f) {
                        mLastX = x
                        mLastY = y
                        overlayView.scaleContent(scale, scale)
                    }
                }

                private fun isInfinite(float: Float): Boolean {
                    return float == Float.POSITIVE_INFINITY || float == Float.NEGATIVE_INFINITY
                }

                private fun isNaN(float: Float): Boolean {
                    // NaN is the only float value that is not equal to itself.
                    return float != float
                }
            })
        }
        val btnCancel = overlayView.findViewById<View>(R.id.btn_edit_overlay_cancel)
        if (btnCancel != null) {
            btnCancel.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    removeOverlay()
                }
            })
        }
        val btnConfirm = overlayView.findViewById<View>(R.id.btn_edit_overlay_confirm)
        if (btnConfirm != null) {
            btnConfirm.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    editCompleted()
                }
            })
        }
        if (overlay.transform != null) {
            overlayView.setTransform(overlay.transform)
        }
        overlayView.setContentWidth(overlay.w.toInt())
        overlayView.setContentHeight(overlay.h.toInt())
        // Every new controller starts in edit mode, which runs the subclass's showOverlay during
        // construction.
        editTimeStart()
        ceof = 1.0f
    }

    fun setOverlayEditListener(listener: OverlayEditListener) {
        this.listener = listener
    }

    fun editTimeStart() {
        // The view stays deactivated during editing; editCompleted activates it again.
        overlayView.setActivated(false)
        isEditStarted = true
        overlayView.visibility = View.VISIBLE
        overlayView.bringToFront()
        showOverlay()
    }

    fun isOverlayRemoved(): Boolean {
        return isDeleted
    }

    fun getOverlaySize(): FloatArray {
        val size = FloatArray(2)
        val overlayScale = overlayView.scale
        val scaleX = overlayScale[0]
        val scaleY = overlayScale[1]
        // Gives the on-screen size: for example, content 200 wide at scale 1.5 yields 300.
        size[0] = overlayView.contentWidth * scaleX
        size[1] = overlayView.contentHeight * scaleY
        return size
    }

    fun getOverlayCenter(): FloatArray? {
        return overlayView.center
    }

    fun updateAnimOverlay(scX: Float, scY: Float, transX: Float, transY: Float) {
        overlayView.updateAnimOverlay(scX, scY, transX, transY)
    }

    fun resoreAnimOverlay() {
        overlayView.resoreAnimOverlay()
    }

    fun editCompleted() {
        // This runs before the guard, so even a removed or already finished overlay ends up
        // activated.
        overlayView.setActivated(true)
        if (!isEditStarted || isOverlayRemoved()) {
            return
        }
        isEditStarted = false
        overlayView.visibility = View.GONE
        hideOverlay()
    }

    fun isEditCompleted(): Boolean {
        return !isOverlayRemoved() && !isEditStarted
    }

    // Detaches the view from its parent, assuming the parent is a ViewGroup. The listener is told
    // only when isBindTemplate is true.
    open fun removeOverlay(isBindTemplate: Boolean) {
        if (isOverlayRemoved()) {
            return
        }
        isDeleted = true
        val parent = overlayView.parent
        if (parent != null) {
            (parent as ViewGroup).removeView(overlayView)
        }
        if (isBindTemplate && listener != null) {
            listener!!.onOverlayRemoved(overlay)
        }
    }

    // The cancel button uses this variant, which notifies the listener whenever one is set.
    open fun removeOverlay() {
        if (isOverlayRemoved()) {
            return
        }
        isDeleted = true
        val parent = overlayView.parent
        if (parent != null) {
            (parent as ViewGroup).removeView(overlayView)
        }
        if (listener != null) {
            listener!!.onOverlayRemoved(overlay)
        }
    }

    fun isTouchOnOverlay(x: Float, y: Float): Boolean {
        return overlayView.contentContains(x, y)
    }

    open fun moveOverlay(diffX: Float, diffY: Float) {
        overlayView.moveContent(diffX, diffY)
    }

    fun scale(scaleX: Float, scaleY: Float, isOverlap: Boolean = false) {
        if (scaleX.isInfinite() || scaleX.isNaN() || scaleX == 0f) {
            return
        }
        if (scaleY.isInfinite() || scaleY.isNaN() || scaleY == 0f) {
            return
        }
        // By default the arguments are target scales: each is divided by the current scale to give
        // the relative factor. For example, current 2 and target 3 gives a factor of 1.5. With
        // isOverlap the arguments are applied directly as relative multipliers.
        if (!isOverlap) {
            val originalScale = overlayView.scale
            overlayView.scaleContent(scaleX / originalScale[0], scaleY / originalScale[1])
        } else {
            overlayView.scaleContent(scaleX, scaleY)
        }
    }

    fun scaleByPointer(pScaleX: Float, pScaleY: Float) {
        if (pScaleX.isInfinite() || pScaleX.isNaN() || pScaleX == 0f) {
            return
        }
        if (pScaleY.isInfinite() || pScaleY.isNaN() || pScaleY == 0f) {
            return
        }
        val originalScale = overlayView.scale
        val scaleX = originalScale[0]
        val scaleY = originalScale[1]
        // When either pointer factor is exactly 1, ceof is re-anchored to the current X scale. For
        // example, current 2 and pointer 1 give ceof 2; a later pointer of 1.5 then gives
        // relScaleX = 1.5 × 2 / 2 = 1.5, so the view scale becomes 3. The Y axis uses the same
        // ceof, which was taken from X.
        if (pScaleX == 1f || pScaleY == 1f) {
            ceof = scaleX / pScaleX
        }
        var relScaleX = (pScaleX * ceof) / scaleX
        var relScaleY = (pScaleY * ceof) / scaleY
        val success = overlayView.scaleContent(relScaleX, relScaleY)
        // Only picture-in-picture overlays report pointer scaling, and only when scaleContent
        // reports success.
        if (success && overlayType == TYPE_PIP) {
            notifyTransform()
        }
    }

    fun setShowAnimation(contentView: View, duration: Long) {
        // A negative duration skips the fade; a zero duration is still passed on.
        if (duration < 0) {
            return
        }
        val animation = AlphaAnimation(0f, 1f)
        animation.duration = duration
        // fillAfter keeps the content fully opaque after the fade ends.
        animation.fillAfter = true
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                contentView.animation.cancel()
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
        contentView.startAnimation(animation)
    }

    abstract val overlayType: Int

    // No-op by default. Subclasses get it after each accepted-or-not drag on the transform handle
    // and after successful PIP pointer scaling.
    protected open fun notifyTransform() {}

    abstract fun showOverlay()

    abstract fun hideOverlay()

    open fun updateOverlay(overlay: Overlay) {

    }

    // Of these callbacks, this class calls only onOverlayRemoved.
    interface OverlayEditListener {
        fun onOverlayEdit(overlay: Overlay)
        fun onOverlayRemoved(overlay: Overlay)
        fun onOverlayResore(overlay: Overlay)

        fun onOverlayAddToGl(overlay: Overlay)
    }

    // Type codes returned by overlayType; scaleByPointer compares against TYPE_PIP.
    companion object {
        val TYPE_PIP = 0
        val TYPE_STICKER = 1
        val TYPE_CAPTIONS = 2
        val TYPE_SCORDBOARD = 4
    }

}

// The overlay manager and the controllers also read these as properties.
val OverlayController.isEditCompleted: Boolean get() = isEditCompleted()
val OverlayController.isOverlayRemoved: Boolean get() = isOverlayRemoved()
val OverlayController.overlaySize: FloatArray get() = getOverlaySize()
val OverlayController.overlayCenter: FloatArray? get() = getOverlayCenter()
