/*
 * Drives the live preview. On view bind it creates an OverlayManager over the live_content frame,
 * binds the scene render to surfaceId, sets a bundled green-screen background and adds a green
 * picture-in-picture fed by the camera stream. Touches outside overlays go to a triple-tap
 * detector: one tap focuses the camera or steps through gallery backgrounds, two switch the camera
 * and three ask for the main UI. Event-bus methods marked @Subscribe replace the background list,
 * manage stickers and change green-filter settings. currentBgSceneID tracks the one background in
 * the scene, and bgIndex tracks its place in mLocalPicGalleryList.
 */
package tv.ralrorix.assistant.controller

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout

import com.ralrorix.stream.RalrorixStreamer
import com.ralrorix.stream.utils.BitmapUtils
import com.ralrorix.yunxibus.Subscribe

import java.io.File

import tv.ralrorix.assistant.R
import tv.ralrorix.assistant.activity.StreamManager
import tv.ralrorix.assistant.activity.openStream
import tv.ralrorix.assistant.controller.overlay.OverlayController
import tv.ralrorix.assistant.controller.overlay.OverlayManager
import tv.ralrorix.assistant.controller.overlay.TripleTapGestureDetector
import tv.ralrorix.assistant.model.PipGreenOverlay
import tv.ralrorix.assistant.observer.UIController
import tv.ralrorix.assistant.observer.notify.EventDispatcher
import tv.ralrorix.lib.entities.model.LocalGalleryInfo
import tv.ralrorix.lib.entities.model.Overlay
import tv.ralrorix.lib.entities.model.PipOverlay
import tv.ralrorix.lib.entities.model.Sticker
import tv.ralrorix.lib.observer.NullPresenter

/**
 * 直播view Controller
 */

class PreViewController : UIController<NullPresenter> {
    /**
     * Frame holding the overlays; its width also sets the tap zones in onSingleTap.
     */
    private var overlayEditFrame: ViewGroup? = null
    /**
     * Background candidates from addSelectBgPath; only indexes from 2 on are ever shown, so fewer
     * than three entries means no gallery background.
     */
    private var mLocalPicGalleryList : ArrayList<LocalGalleryInfo> = ArrayList<LocalGalleryInfo>()
    /**
     * Target size for compressed backgrounds; stickers use half of each, 270 by 480.
     */
    val SCREEN_WIDTH = 540
    val SCREEN_HEIGHT = 960
    var bgBitmap : Bitmap? = null
    /**
     * Position of the shown background; the switch method keeps it between 2 and the last index of
     * mLocalPicGalleryList.
     */
    var bgIndex = 2
    var rooView: View? = null
    val ralrorixStreamer: RalrorixStreamer
    var eventDispatcher: EventDispatcher
    val windowManager: WindowManager
    private var tripleTapGestureDetector: TripleTapGestureDetector? = null
    private var overlayManager: OverlayManager? = null
    var streamManager: StreamManager
    val surfaceId: Int

    /**
     * Set when a camera switch is requested and cleared by onCameraStarted, so further switch
     * requests are dropped until the camera reports it has started.
     */
    private var isStartOpenCamera = false

    constructor(eventDispatcher: EventDispatcher,
                ralrorixStreamer: RalrorixStreamer,
                streamManager: StreamManager,
                surfaceId: Int,
                windowManager: WindowManager) : super(eventDispatcher) {
        this.eventDispatcher = eventDispatcher
        this.ralrorixStreamer = ralrorixStreamer
        this.streamManager = streamManager
        this.surfaceId = surfaceId
        this.windowManager = windowManager
    }

    /**
     * Scene id of the current background, or -1 when none; each change removes the old id before
     * setting a new one, so only one background is tracked.
     */
    var currentBgSceneID: Int = -1

    /**
     * The OverlayManager must exist before its outside-touch listener and the green pip are set
     * up, and a background left from an earlier bind is removed before the bundled green-screen
     * image replaces it.
     */
    override fun onViewBind(root: View) {
        rooView = root
        overlayEditFrame = root.findViewById<FrameLayout>(R.id.live_content)
        overlayManager = OverlayManager(overlayEditFrame!!, ralrorixStreamer)
        overlayManager?.setOnTouchOutsideListener(outSideTouchListener)
        // triple tap detector

        tripleTapGestureDetector = TripleTapGestureDetector(root.context, tripleGestureListener)

        //load background seneRender
        ralrorixStreamer.getSceneRender().bindOptionSurface(surfaceId)
        if (currentBgSceneID > 0) {
            ralrorixStreamer.getSceneRender().removeBackground(currentBgSceneID)
        }

        bgBitmap = BitmapFactory.decodeResource(root.resources, R.mipmap.bg_green_screen)
        currentBgSceneID = ralrorixStreamer.getSceneRender().setBackgroundImage(bgBitmap!!)

        val outMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getRealMetrics(outMetrics)
        val width = outMetrics.widthPixels
        val height = outMetrics.heightPixels

        //load green pip
        val screenWidth = outMetrics.widthPixels
        // The real display metrics, which include system bars, give the size passed for the green
        // pip.
        val screenHeight = outMetrics.heightPixels
        // switchCamera(false) supplies the stream shown in the pip; isStartOpenCamera is not
        // touched here.
        overlayManager?.addGreenPip(surfaceId, streamManager.switchCamera(false), screenWidth.toFloat(), screenHeight.toFloat())

        // After 500 ms the green pip is marked completed through the overlay manager.
        root.postDelayed({
            overlayManager?.setPipCurrentViewCompleted()
        }, 500)
    }

    /**
     * Frees the pixels of the bitmap last stored in bgBitmap.
     */
    override fun onViewUnbind() {
        super.onViewUnbind()
        if (null != bgBitmap) {
            bgBitmap!!.recycle()
        }
    }

    /**
     * Passes touches that the overlay manager reports as outside its overlays to the triple-tap
     * detector, which sorts them into single, double and triple taps.
     */
    private val outSideTouchListener = object : OverlayManager.OnTouchOutside {

        override fun onTouchOutside(event: MotionEvent) {
            if (null != tripleTapGestureDetector) {
                tripleTapGestureDetector!!.onTouchEvent(event)
            }
        }
    }
    /**
     * Last sticker reported through OVERLAY_LISTENER; delStickerSelectPath needs it to be
     * non-null.
     */
    var currentSticker: Sticker? = null

    private val tripleGestureListener = object : TripleTapGestureDetector.OnTripleTapListener {
        override fun onDoubleTap(e: MotionEvent?): Boolean {
            // Two taps request a camera switch through the same guard as the event-bus
            // switchCamera.
            switchCamera()
            return false
        }

        override fun onSingleTap(e: MotionEvent?): Boolean {
            // The green pip fills the screen, so the tap has just selected it for editing: that is
            // finished, and only a sticker in edit keeps the tap from switching backgrounds.
            overlayManager?.effectEdit()
            if (null == overlayManager || overlayManager!!.getCurrentOverlayIsEdit()) {
                val x = e?.x
                val y = e?.y

                val metrics = DisplayMetrics()
                windowManager.defaultDisplay.getRealMetrics(metrics)
                val screenWidth = metrics.widthPixels
                val screenHeight = metrics.heightPixels

                // Focuses the open stream's camera at the tap point, passing the real screen size;
                // e must not be null because of x!! and y!!.
                ralrorixStreamer.getCameraProxy().setFocus(streamManager.openStream, x!!, y!!, screenWidth, screenHeight)
            } else {
                // Needs at least three entries, since index 2 is the first one ever shown.
                if (mLocalPicGalleryList.size > 2){
                    val currentX = e!!.x
                    // Uses 720 as the container width when the frame is missing.
                    var currentContainerMidWidth = 720
                    if (null != overlayEditFrame){
                        currentContainerMidWidth = overlayEditFrame!!.width
                    }
                    // A 200-pixel band around the middle ignores the tap. For a width of 1080 the
                    // middle is 540, so x above 640 moves to the next background and x below 440
                    // moves to the previous one.
                    val ispointright = (currentX > currentContainerMidWidth/2+100)

                    val ispointLeft = (currentX < currentContainerMidWidth/2-100)

                    if (ispointright){
                        switchToNextBackground(false)
                    }else if (ispointLeft){
                        switchToNextBackground(true)
                    }
                }
            }
            return false
        }

        override fun onTripleTap(e: MotionEvent?): Boolean {
            showMainUIWhenTapScreen()
            return false
        }
    }

    /**
     * Registered again on each sticker add. Only Sticker edits are acted on, by storing the
     * sticker and sending editSticker; pip edits and the other callbacks do nothing.
     */
    private val OVERLAY_LISTENER = object : OverlayController.OverlayEditListener{
        override fun onOverlayEdit(overlay: Overlay) {
            if (overlay is Sticker){
                currentSticker = overlay
                eventDispatcher.sendEvent("editSticker")
            }else if (overlay is PipOverlay){

            }
        }

        override fun onOverlayRemoved(overlay: Overlay) {

        }

        override fun onOverlayResore(overlay: Overlay) {

        }

        override fun onOverlayAddToGl(overlay: Overlay) {

        }

    }

    private fun showMainUIWhenTapScreen() {
        eventDispatcher.sendEvent("showMainUIScreen")
    }

    /**
     * Event-bus call that marks the current overlay completed; it does nothing before onViewBind
     * creates the manager.
     */
    @Subscribe
    fun setCurrentViewCompleted() {
        if (null != overlayManager) {
            overlayManager!!.setCurrentViewCompleted()
        }
    }

    /**
     * Only a request made while isStartOpenCamera is false swaps the pip's stream. The flag is set
     * either way, and only onCameraStarted clears it.
     */
    @Subscribe
    fun switchCamera() {
        if (!isStartOpenCamera) {
            overlayManager?.changePipShareStream(streamManager.switchCamera(false))
        }
        isStartOpenCamera = true
    }

    @Subscribe
    fun onCameraStarted() {
        isStartOpenCamera = false
    }

    /**
     * Moves bgIndex one place and shows that entry if its file exists. A missing file still moves
     * the index, so the next tap continues past it, and a null compressed bitmap ends the method.
     */
    private fun switchToNextBackground(isLeft: Boolean) {
        ralrorixStreamer.getSceneRender().bindOptionSurface(surfaceId)
        // Left stops at 2: from bgIndex 3 it drops to 2, and at 2 nothing happens.
        if (isLeft && bgIndex > 2){
            bgIndex--
            val bgFile = File(mLocalPicGalleryList[bgIndex].path)
            if (bgFile.exists()) {
                if (currentBgSceneID > 0) {
                    ralrorixStreamer.getSceneRender().removeBackground(currentBgSceneID)
                }
                currentBgSceneID = ralrorixStreamer.getSceneRender().setBackgroundImage(BitmapUtils.compressBitmap(mLocalPicGalleryList[bgIndex].path, SCREEN_WIDTH, SCREEN_HEIGHT) ?: return)
            }
        }else if (!isLeft && bgIndex < mLocalPicGalleryList.size - 1){
            // Right stops at the last index: with five entries bgIndex rises to 4 at most.
            bgIndex++
            val bgFile = File(mLocalPicGalleryList[bgIndex].path)
            if (bgFile.exists()) {
                if (currentBgSceneID > 0) {
                    ralrorixStreamer.getSceneRender().removeBackground(currentBgSceneID)
                }
                currentBgSceneID = ralrorixStreamer.getSceneRender().setBackgroundImage(BitmapUtils.compressBitmap(mLocalPicGalleryList[bgIndex].path, SCREEN_WIDTH, SCREEN_HEIGHT) ?: return)
            }
        }
    }

    /**
     * Replaces the background list and resets bgIndex to 2, removing the previous background
     * first. With more than two entries it shows the first existing file from index 2 on;
     * otherwise it reloads the bundled green-screen image.
     */
    @Subscribe
    fun addSelectBgPath(bgContentList : ArrayList<LocalGalleryInfo>){
        ralrorixStreamer.getSceneRender().bindOptionSurface(surfaceId)
        bgIndex = 2
        mLocalPicGalleryList.clear()
        // Example: with four entries where the file at index 2 is missing and the one at index 3
        // exists, bgIndex ends at 3 and that image is set.
        if (bgContentList.size > 2){
            if (currentBgSceneID > 0) {
                ralrorixStreamer.getSceneRender().removeBackground(currentBgSceneID)
                currentBgSceneID = -1
            }
            mLocalPicGalleryList.addAll(bgContentList)
            // Skips to the first entry from index 2 on that exists; if none exists, the bundled
            // green-screen image is used.
            while (bgIndex < mLocalPicGalleryList.size && !File(mLocalPicGalleryList[bgIndex].path).exists()){
                bgIndex++
            }
            if (bgIndex < mLocalPicGalleryList.size) {
                currentBgSceneID = ralrorixStreamer.getSceneRender().setBackgroundImage(BitmapUtils.compressBitmap(bgContentList[bgIndex].path, SCREEN_WIDTH, SCREEN_HEIGHT) ?: return)
            } else {
                // No listed file exists, so bgIndex goes back to 2 for later taps.
                bgIndex = 2
                bgBitmap = BitmapFactory.decodeResource(rooView?.resources, R.mipmap.bg_green_screen)
                currentBgSceneID = ralrorixStreamer.getSceneRender().setBackgroundImage(bgBitmap!!)
            }
        }else{
            if (currentBgSceneID > 0) {
                ralrorixStreamer.getSceneRender().removeBackground(currentBgSceneID)
                currentBgSceneID = -1
            }
            bgBitmap = BitmapFactory.decodeResource(rooView?.resources, R.mipmap.bg_green_screen)
            currentBgSceneID = ralrorixStreamer.getSceneRender().setBackgroundImage(bgBitmap!!)
        }
    }

    @Subscribe
    fun editSettingGreen(pipOverlay: PipGreenOverlay){
        overlayManager?.setUseGreenFilter(pipOverlay.useGreenFilter, pipOverlay.smooth, pipOverlay.similarity)
        if(pipOverlay.preView)overlayManager?.setCurrentViewCompleted()
    }
    @Subscribe
    fun addStickerSelectPath(selectStickerPath : String){
        overlayManager?.addGreenSticker(surfaceId, BitmapUtils.compressBitmap(selectStickerPath, SCREEN_WIDTH/2, SCREEN_HEIGHT/2) ?: return, selectStickerPath,
                Sticker.STATUS_COMPLETED)
        overlayManager?.setOverlayEditListener(OVERLAY_LISTENER)
    }

    @Subscribe
    fun delStickerSelectPath(){
        overlayManager?.removeSticker(currentSticker!!)
    }
    @Subscribe
    fun removeCurrentOverlay(){
        overlayManager?.removeCurrentOverlay()
    }

    @Subscribe
    fun updateStickerSelectPath(selectStickerPath : String){
        overlayManager?.removeCurrentOverlay()
        overlayManager?.addGreenSticker(surfaceId, BitmapUtils.compressBitmap(selectStickerPath, SCREEN_WIDTH/2, SCREEN_HEIGHT/2) ?: return, selectStickerPath,
                Sticker.STATUS_COMPLETED)
        overlayManager?.setOverlayEditListener(OVERLAY_LISTENER)
    }
}
