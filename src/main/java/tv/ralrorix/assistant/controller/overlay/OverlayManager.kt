/*
 * Hosts editable overlays (stickers and a picture-in-picture view) as child views of one
 * container, and turns touches on that container into selecting, dragging, pinch-scaling and
 * finishing edits on them. Every touch goes to a GestureDetector and a ScaleGestureDetector that
 * share one listener, so drag and scale state live in one object. currentOverlay is the
 * sticker-style controller being edited, and it is shared by the add methods and the gesture
 * callbacks; pip is tracked separately. Lookups assume that any tagged child view carries an
 * OverlayController in its tag, because a tag of another type would make the cast throw.
 */
package tv.ralrorix.assistant.controller.overlay

import android.graphics.Bitmap
import android.util.TypedValue
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import com.ralrorix.stream.L
import com.ralrorix.stream.Stream
import com.ralrorix.stream.RalrorixStreamer
import tv.ralrorix.assistant.R
import tv.ralrorix.assistant.widget.EditOverlayView
import tv.ralrorix.lib.entities.model.Overlay
import tv.ralrorix.lib.entities.model.PipOverlay
import tv.ralrorix.lib.entities.model.Sticker

class OverlayManager(
    /**
     * 用于容纳OverlayView的容器
     */
    private val overlayContainer: ViewGroup,
    /**
     * 用于向director发送拖拽等消息
     */
    private val director: RalrorixStreamer
) {

    /**
     * 监听拖动手势
     */
    private val mGestureListener = MyOnGestureListener()
    /**
     * Turns container touches into down, scroll and single-tap callbacks on mGestureListener.
     */
    private val mGesture = GestureDetector(overlayContainer.context, mGestureListener)
    /**
     * Both detectors share one listener instance, so the drag and scale fields are kept
     * together.
     */
    private val scaleGestureDetector = ScaleGestureDetector(overlayContainer.context, mGestureListener)
    /**
     * 子控件切换，需要重新寻找可拖动控件
     */
    private var currentOverlay: OverlayController? = null
    /**
     * 子画面
     */
    private var pip: PipController? = null

    /**
     * Receives every touch event the container gets, not only touches outside an overlay, after
     * both detectors have seen it.
     */
    private var onTouchOutsideListener: OnTouchOutside? = null

    /**
     * Returning true consumes ACTION_DOWN, so the container keeps getting the move and up events
     * that both detectors need.
     */
    init {
        overlayContainer.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent): Boolean {
                mGesture.onTouchEvent(event)
                scaleGestureDetector.onTouchEvent(event)
                onTouchOutsideListener?.onTouchOutside(event)

                return true
            }
        })
    }

    fun setOnTouchOutsideListener(l: OnTouchOutside) {
        this.onTouchOutsideListener = l
    }

    /**
     * Only reaches the overlay that is current at call time; it does nothing when there is none,
     * and overlays added later do not get the listener.
     */
    fun setOverlayEditListener(l: OverlayController.OverlayEditListener) {
        currentOverlay?.setOverlayEditListener(l)
    }

    private val OVERLAY_LISTENER = object : OverlayController.OverlayEditListener {
        override fun onOverlayResore(overlay: Overlay) {
            if(overlay is Sticker) {
                overlay.status = Sticker.STATUS_PUBLISHING
            }
        }

        override fun onOverlayEdit(overlay: Overlay) {

        }

        override fun onOverlayRemoved(overlay: Overlay) {
            if (overlay is Sticker) {
                overlay.status = Sticker.STATUS_NONE
            } else if (overlay is PipOverlay) {
                removePip()
            }
        }

        override fun onOverlayAddToGl(overlay: Overlay) {
            if (overlay is Sticker) {
                overlay.status = Sticker.STATUS_COMPLETED
            }
        }
    }

    private val stickers = ArrayList<Sticker>()

    /**
     * bmp must be non-null. The sticker is sized from the bitmap and from the container's current
     * width and height, which are 0 if the container has not been laid out yet.
     */
    fun addSticker(surfaceId: Int, bmp: Bitmap?, url: String,status: Int) {
        val sticker =
            Sticker(bmp!!.width.toFloat(), bmp.height.toFloat(), overlayContainer.width.toFloat(), overlayContainer.height.toFloat(), null, status = status ,url = url, bmp = bmp)
        stickers.add(sticker)
        addSticker(surfaceId, sticker)
    }

    /**
     * Like addSticker, but it uses the green layout, sets currentOverlay before adding the view,
     * and returns nothing.
     */
    fun addGreenSticker(surfaceId: Int, bmp: Bitmap?, url: String,status: Int) {
        val sticker =
            Sticker(bmp!!.width.toFloat(), bmp.height.toFloat(), overlayContainer.width.toFloat(), overlayContainer.height.toFloat(), null, status = status ,url = url, bmp = bmp)
        stickers.add(sticker)
        sticker.hasShowInPreview = true

        val view = View.inflate(
            overlayContainer.context,
            R.layout.overlay_layout_green_sticker,
            null
        ) as EditOverlayView

        currentOverlay = StickerController(view, sticker, surfaceId, director)

        overlayContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // A sticker that arrives already completed is closed for editing at once; any other status
        // is forced to publishing.
        if(sticker.status == Sticker.STATUS_COMPLETED) {
            currentOverlay?.editCompleted()
        } else {
            sticker.status = Sticker.STATUS_PUBLISHING
        }
    }


    /**
     * Makes the new sticker the current overlay, so a later tap or drag acts on it, and returns
     * its controller.
     */
    private fun addSticker(
        surfaceId: Int,
        sticker: Sticker
    ): OverlayController {
        sticker.hasShowInPreview = true

        val view = View.inflate(
            overlayContainer.context,
            R.layout.overlay_layout_sticker,
            null
        )

        overlayContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        currentOverlay = StickerController((view as EditOverlayView), sticker, surfaceId, director)

        if(sticker.status == Sticker.STATUS_COMPLETED) {
            currentOverlay?.editCompleted()
        } else {
            sticker.status = Sticker.STATUS_PUBLISHING
        }
        return currentOverlay!!
    }

    /**
     * hasShowInPreview is cleared even when no child holds this sticker. The result is -1 when
     * nothing is found and 0 once removeOverlay has been called.
     */
    fun removeSticker(sticker: Sticker): Int {
        sticker.hasShowInPreview = false

        val index = findOverlay(sticker) ?: return -1
        index.removeOverlay()

        return 0
    }

    /**
     * The reference is only dropped in onDown, once the controller reports isOverlayRemoved.
     */
    fun removeCurrentOverlay() {
        if(currentOverlay != null) {
            currentOverlay?.removeOverlay()
        }
    }

    /**
     * Reports false when no overlay is current.
     */
    val currentViewIsCompleted: Boolean
        get() = if(currentOverlay != null) {
            currentOverlay?.isEditCompleted ?: false
        } else {
            false
        }

    fun setCurrentViewCompleted() {
        if(currentOverlay != null) {
            currentOverlay?.editCompleted()
        }
    }

    fun setPipCurrentViewCompleted() {
        if(pip != null) {
            pip?.editCompleted()
        }
    }

    /**
     * Unlike the other overload, this one leaves hasShowInPreview unchanged and passes
     * isBindTemplate on to the controller.
     */
    fun removeSticker(
        sticker: Sticker,
        isBindTemplate: Boolean
    ): Int {
        val index = findOverlay(sticker) ?: return -1
        index.removeOverlay(isBindTemplate)
        return 0
    }


    /**
     * The pip is 144 dp high and 16:9 wide. At density 3 that gives a height of 432 px and a width
     * of 768 px.
     */
    fun addPip(surfaceId: Int, stream: Stream): OverlayController {
        val view = View.inflate(
            overlayContainer.context,
            R.layout.overlay_layout_pip,
            null
        )
        overlayContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val resources = overlayContainer.resources
        val pipHeight = resources.displayMetrics.density * 144
        val pipWidth = 16 * pipHeight / 9
        val sw = overlayContainer.width.toFloat()
        val sh = overlayContainer.height.toFloat()

        val pipOverlay = PipOverlay(pipWidth, pipHeight, sw, sh, null, 0, 0, false)
        pip = PipController(view as EditOverlayView, stream, pipOverlay, surfaceId, director)

        return pip!!
    }

    fun addGreenPip(surfaceId: Int, stream: Stream, screenW: Float, screenH: Float): OverlayController {
        val view = View.inflate(
            overlayContainer.context,
            R.layout.overlay_layout_green_pip,
            null
        )
        overlayContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val resources = overlayContainer.resources
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 144f, resources.displayMetrics)
        // sw and sh are the container's size, while the pip size comes from the screenH argument,
        // so the two can differ.
        val sw = overlayContainer.width.toFloat()
        val sh = overlayContainer.height.toFloat()
        // 绿幕子画面按 3:4 的比例占满屏幕高度
        val pipHeight = screenH
        val pipWidth = 3 * screenH / 4

        val pipOverlay = PipOverlay(pipWidth, pipHeight, sw, sh, null, 0, 0, false)
        pip = PipController(view as EditOverlayView, stream, pipOverlay, surfaceId, director)
        L.d("RalrorixPhoneCamera","addGreenPip stream=${stream.sourceName} screenW=$screenW screenH =$screenH  pw=$sw ph=$sh pipWidth=$pipWidth")

        return pip!!
    }

    /**
     * Returns -1 when there is no pip. Clearing the field afterwards makes hasPip false.
     */
    fun removePip(): Int{
        val pip = this.pip ?: return -1
        pip.removeOverlay()

        this.pip = null

        return 0
    }

    /**
     * Returns -1 and does nothing without a pip, and 0 after handing the stream on.
     */
    fun changePipShareStream(stream: Stream): Int {
        if(pip == null) return -1

        pip!!.changeStream(stream)
        return 0
    }

    /**
     * Has no effect when no pip exists.
     */
    fun setUseGreenFilter(useGreenFilter: Boolean, smooth: Int, similarity: Int) {
        pip?.setUseGreenFilter(useGreenFilter, smooth, similarity)
    }

    /**
     * Walks the children in order and returns the first sticker, caption or scoreboard controller
     * whose overlay equals the given sticker. Untagged children and other controller types are
     * skipped.
     */
    private fun findOverlay(sticker: Sticker): OverlayController? {
        for(i in 0 until overlayContainer.childCount) {
            val view = overlayContainer.getChildAt(i)
            if(view.tag == null) continue

            val controller = view.tag as OverlayController

            if(controller.overlayType == OverlayController.TYPE_STICKER || controller.overlayType == OverlayController.TYPE_CAPTIONS || controller.overlayType == OverlayController.TYPE_SCORDBOARD) {
                if(controller.overlay == sticker) return controller
            }
        }
        return null
    }

    fun hasPip(): Boolean {
        return pip != null
    }

    /**
     * Finishes the pip edit only if it is still open.
     */
    fun effectEdit() {
        pip?.let {
            if (!it.isEditCompleted) {
                pip?.editCompleted()
            }
        }
    }

    /**
     * True only while a current overlay exists and its edit is not yet completed.
     */
    fun getCurrentOverlayIsEdit() = currentOverlay != null && !currentOverlay!!.isEditCompleted

    inner class MyOnGestureListener : GestureDetector.SimpleOnGestureListener(),
        ScaleGestureDetector.OnScaleGestureListener {

        /**
         * Set in onDown: true only when the press landed on the current overlay while it was still
         * being edited.
         */
        var shouldDrag = true
        /**
         * mPosX and mPosY hold the last scroll point, and 0 means not yet set for this gesture.
         */
        var mPosX = 0f
        var mPosY = 0f
        var lastDx = 0
        var lastDy = 0
        private var isScaleBegin = false

        fun shouldDrag() = shouldDrag

        /**
         * Drops a current overlay that has since been removed, so later callbacks do not act on
         * it.
         */
        override fun onDown(e: MotionEvent?): Boolean {

            if(currentOverlay != null && currentOverlay!!.isOverlayRemoved) {
                currentOverlay = null
            }

            // A new finger going down during a pinch must not reset shouldDrag, otherwise the
            // scale would stop.
            if(isScaleBegin) {
                return true
            }

            shouldDrag = if(currentOverlay != null) {
                !currentOverlay!!.isEditCompleted && currentOverlay!!.isTouchOnOverlay(e!!.x, e.y)
            } else {
                false
            }
            mPosX = 0f
            mPosY = 0f
            return true
        }

        override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent?,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            if (shouldDrag() && !isScaleBegin){
                // A 0 in either coordinate counts as unset, so the first scroll starts from the
                // down point e1. Later moves use the step between successive e2 points. For
                // example, e1 at (100,200) and e2 at (110,205) move the overlay by (10,5), and a
                // following e2 at (115,215) moves it by (5,10).
                if(mPosX == 0f || mPosY == 0f) {
                    mPosX = e1!!.x
                    mPosY = e1.y
                }
                val x = e2!!.x
                val y = e2.y
                // This is non-null because shouldDrag can only be true when onDown found a current
                // overlay.
                currentOverlay!!.moveOverlay(x - mPosX, y - mPosY)
                mPosX = x
                mPosY = y
            }
            return super.onScroll(e1, e2, distanceX, distanceY)
        }

        /**
         * Runs only when the tap did not start a drag. It searches from the last child down, so
         * the topmost overlay under the finger wins.
         */
        override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
            L.d("MOVE","onSingleTapConfirmed")
            if (!shouldDrag) {
                val count = overlayContainer.childCount
                var noMatch = true
                for (index in count-1 downTo 0) {
                    val view = overlayContainer.getChildAt(index)
                    if (view.tag == null) continue
                    val overlay = view.tag as OverlayController
                    if(overlay.isTouchOnOverlay(e!!.x, e.y)) {
                        noMatch = false

                        // Switching to another overlay first finishes the open edit on the old
                        // one.
                        if(currentOverlay != null && currentOverlay != overlay && !currentOverlay!!.isEditCompleted) {
                            currentOverlay!!.editCompleted()
                        }

                        currentOverlay = overlay
                        // Tapping an overlay that is already completed reopens it through
                        // editTimeStart.
                        if(currentOverlay!!.isEditCompleted) {
                            overlay.editTimeStart()
                        }
                        break
                    } else if(currentOverlay != overlay) {
                        overlay.editCompleted()
                    }
                }
                // A tap on empty space finishes the current edit.
                if(noMatch && currentOverlay != null && !currentOverlay!!.isEditCompleted) {
                    currentOverlay!!.editCompleted()
                }
            }
            return super.onSingleTapConfirmed(e)
        }

        override fun onScaleBegin(detector: ScaleGestureDetector?): Boolean {
            // Scaling starts only when the last onDown allowed a drag on the current overlay; a
            // refused begin gets no onScaleEnd, so it must not leave isScaleBegin set.
            isScaleBegin = shouldDrag()
            return isScaleBegin
        }

        override fun onScaleEnd(detector: ScaleGestureDetector?) {
            isScaleBegin = false
        }

        /**
         * Returning false keeps the detector from resetting its reference span, so scaleFactor is
         * the total factor since the pinch began, not a per-event step. For example, a span of 200
         * at the start and 300 now gives 1.5 on every call until the span changes. A null detector
         * falls back to 3.
         */
        override fun onScale(detector: ScaleGestureDetector?): Boolean {
            var scaleF = 3F
            if (null != detector ) scaleF = detector.scaleFactor
            L.d("MOVE","onScale : $scaleF" )
            currentOverlay?.scaleByPointer(scaleF ,scaleF)
            return false
        }
    }

    interface OnTouchOutside {
        fun onTouchOutside(e: MotionEvent)
    }
}
