/*
 * Runs a full-screen green-screen live preview: a streamer renders the camera to preview_view, and
 * menu buttons open dialogs or send named events through eventDispatcher to PreViewController and
 * the dialogs. init must build the streamer and StreamManager before the controller and dialogs
 * that take them. Image picks and background lists come back through onActivityResult and are
 * forwarded as events. pathList is the sticker path list shared with the sticker dialogs.
 * Lifecycle callbacks reopen and close the camera, release the streamer, and save the gallery list
 * and remaining trial seconds to SPUtils.
 */
package tv.ralrorix.assistant.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.RelativeLayout

import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.ralrorix.stream.L
import com.ralrorix.stream.Stream
import com.ralrorix.stream.RalrorixConfig
import com.ralrorix.stream.RalrorixStreamer
import com.ralrorix.stream.control.RalrorixStreamProxy
import com.ralrorix.stream.model.MediaConfig
import com.ralrorix.stream.utils.GsonUtils
import com.ralrorix.yunxibus.Subscribe

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_live_test.*

import tv.ralrorix.assistant.R
import tv.ralrorix.assistant.base.BaseActivity
import tv.ralrorix.assistant.base.BaseNotifyActivity
import tv.ralrorix.assistant.controller.PreViewController
import tv.ralrorix.assistant.dialog.CDKDialog
import tv.ralrorix.assistant.dialog.MarkBottomDialog
import tv.ralrorix.assistant.dialog.MarkUpdateBottomDialog
import tv.ralrorix.assistant.dialog.SettingGreenDialog
import tv.ralrorix.assistant.utils.CommonUtils
import tv.ralrorix.assistant.utils.UiUtil
import tv.ralrorix.lib.entities.model.LocalGalleryInfo

class GreenScreenLiveActivity : BaseNotifyActivity() {

    //数据
    private var streamManager: StreamManager? = null
    private var mediaConfig: MediaConfig? = null

    private var ralrorixStreamer: RalrorixStreamer? = null

    /**
     * Stays -1 until addRenderSurface returns the id of the surface bound to preview_view.
     */
    private var mainSurfaceId: Int = -1

    /**
     * The same list object is handed to MarkBottomDialog and MarkUpdateBottomDialog, so changes
     * made here are seen by them; new picks are appended and removals take index 0.
     */
    var pathList  :ArrayList<String> = ArrayList()

    var timer: CountDownTimer? = null

    /**
     * Milliseconds left in the trial, written on each timer tick and turned into whole seconds in
     * onPause.
     */
    var endTryTime: Long = 0
    var tipDialog: AlertDialog? = null
    var cdkDialog: CDKDialog? = null
    var isCDK_CHECKED = 0
    var spTryTime = 0

    /**
     * Set by the two pick handlers so that onActivityResult knows whether the returned image
     * replaces a sticker or adds one.
     */
    var isStickerEdit = false


    private fun isAllowEnterPage():Boolean{
       return intent.getBooleanExtra("allowGreenScreen",false)
    }

    override fun setLayoutResource(): Int = R.layout.activity_live_test

    override fun init(savedInstanceState: Bundle?) {


        window.setFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        setFullScreenShow(BaseActivity.FullScreenMode.FULLSCREEN)

        // Order matters: initStreamer must run before the controller below is built, because it
        // fills ralrorixStreamer, streamManager and mainSurfaceId, which are dereferenced with !!
        // there.
        initTime()
        initStreamer()
        initView()
        initAction()

        addController(
            PreViewController(
                eventDispatcher,
                ralrorixStreamer!!,
                streamManager!!,
                mainSurfaceId,
                windowManager
            )
        )

        markDialog = MarkBottomDialog(eventDispatcher,pathList)

        greenDialog = SettingGreenDialog(eventDispatcher)


        bindControllers()

        applyBackgroundFromCache()
    }

    private fun initTime() {



        // The branch below runs only when isCDK_CHECKED is zero or less; otherwise iv_try is just
        // hidden.
        isCDK_CHECKED = 1
        if (isCDK_CHECKED <= 0) {//显示未激活的试用布局
            spTryTime = SPUtils.getInstance().getInt("ONTRIAL_TIME", 0)
            iv_try.visibility = View.VISIBLE

            // A stored negative value means an earlier countdown reached its end (onFinish and
            // onPause write -1); zero means nothing is stored yet, so 60 * 30 = 1800 seconds is
            // seeded and saved.
            if (spTryTime < 0) {
                ToastUtils.showShort("试用时间已结束")
                finish()
            } else if (spTryTime == 0) {
                spTryTime = 60 * 30
                SPUtils.getInstance().put("ONTRIAL_TIME", spTryTime)
            }

            cdkDialog = CDKDialog.get()
            startTime()

            cdkDialog?.setOnDialogListener(object : CDKDialog.OnDialogListener {
                /**
                 * 激活结果回调
                 */
                override fun onDialogClick(check: Boolean?) {
                    // A null argument would throw here; true re-reads the saved activation state
                    // and stops the countdown only if it is now above zero, while false closes the
                    // page.
                    if (check!!) {
                        isCDK_CHECKED = SPUtils.getInstance().getInt(
                            CDKDialog.KEY_CDK_CHECK_STATE,
                            CDKDialog.STATE_CDK_UNCHECKED
                        )
                        if (isCDK_CHECKED > 0) {
                            if (timer != null) {
                                timer?.cancel()
                                timer = null
                            }
                            iv_try.visibility = View.GONE
                            ToastUtils.showShort("激活成功")
                        }
                    } else {
                        finish()
                    }
                }
            })
        } else {
            iv_try.visibility = View.GONE
        }

    }

    private fun startTime() {

        // Counts down spTryTime seconds in one-second ticks; for example, 1800 seconds gives a
        // 1,800,000 ms timer.
        timer = object : CountDownTimer(1000L * spTryTime, 1000) {
            override fun onFinish() {
                this@GreenScreenLiveActivity.endTryTime = 0
                if (this@GreenScreenLiveActivity.tipDialog != null && this@GreenScreenLiveActivity.tipDialog?.isShowing!!) {
                    this@GreenScreenLiveActivity.tipDialog?.dismiss()
                }
                // Writing -1 makes the next initTime treat the trial as over.
                SPUtils.getInstance().put("ONTRIAL_TIME", -1)
                if (this@GreenScreenLiveActivity.isCDK_CHECKED <= 0) {
                    this@GreenScreenLiveActivity.cdkDialog?.show(
                        this@GreenScreenLiveActivity.supportFragmentManager
                    )
                }
            }

            override fun onTick(millisUntilFinished: Long) {
                if (this@GreenScreenLiveActivity.isCDK_CHECKED <= 0) {
                    // Integer division truncates the remaining milliseconds, so any value from
                    // 300,000 to 300,999 yields 300 and the tip shows once, when five minutes
                    // remain.
                    if (((millisUntilFinished / 1000).toInt()) == 300) {
                        this@GreenScreenLiveActivity.showTryTipDialog()
                    }
                    this@GreenScreenLiveActivity.endTryTime = millisUntilFinished
                }
            }

        }
        timer?.start()
    }

    private fun showTryTipDialog() {
        // The dialog cannot be cancelled with back or an outside tap, so the positive button is
        // the only way to close it.
        tipDialog = AlertDialog.Builder(this).setTitle("试用提示")
            .setMessage("试用即将结束")
            .setPositiveButton("确定",
                DialogInterface.OnClickListener { dialog, which ->
                    if (UiUtil.isFastDoubleClick){
                        return@OnClickListener
                    }
                    tipDialog?.dismiss()

                }).setCancelable(false).show()

        // The button is looked up after show() because AlertDialog creates its buttons only once
        // the dialog is shown.
        tipDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(
            resources.getColor(
                R.color.red_light
            )
        )
    }


    /**
     * Opens the system image picker with request code 100 only while the menu is visible; the
     * result is handled in onActivityResult as a new sticker.
     */
    @Subscribe
    fun startIntentResult() {

        val fl_menu = findViewById<FrameLayout>(R.id.fl_menu)

        if (fl_menu.visibility == View.VISIBLE) {
            isStickerEdit = false
            val intent =
                Intent(Intent.ACTION_PICK, null)
            intent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*"
            )
            startActivityForResult(intent, 100)
        }

    }

    @Subscribe
    fun delStickerSelectPath() {
        // Drops the first path; on an empty pathList, removeAt(0) throws
        // IndexOutOfBoundsException.
        pathList.removeAt(0)
    }

    @Subscribe
    fun removeCurrentOverlay() {
        pathList.removeAt(0)
    }

    @Subscribe
    fun startIntentResultEdit() {


       val fl_menu = findViewById<FrameLayout>(R.id.fl_menu)

        if (fl_menu.visibility == View.VISIBLE) {
            // Same picker as startIntentResult, but the flag makes onActivityResult replace the
            // first path instead of only adding one.
            isStickerEdit = true
            val intent =
                Intent(Intent.ACTION_PICK, null)
            intent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*"
            )
            startActivityForResult(intent, 100)
        }

    }

    @Subscribe
    fun showMainUIScreen() {

        val fl_menu = findViewById<FrameLayout>(R.id.fl_menu)
        // Undoes rl_hint, which hides both the menu and the title; many handlers here act only
        // while fl_menu is visible.
        if (fl_menu.visibility == View.GONE) {
            fl_menu.visibility = View.VISIBLE
            val live_title = findViewById<FrameLayout>(R.id.live_title)
            live_title.visibility = View.VISIBLE
        }


    }

    @Subscribe
    fun editSticker() {

       val fl_menu = findViewById<FrameLayout>(R.id.fl_menu)

        if (fl_menu.visibility == View.VISIBLE) {
            // A new dialog is built on each call so it gets the current pathList.
            editStickerDialog = MarkUpdateBottomDialog(eventDispatcher,pathList)
            editStickerDialog?.show(supportFragmentManager)
        }
    }

    var markDialog: MarkBottomDialog? = null
    var editStickerDialog: MarkUpdateBottomDialog? = null

    var greenDialog: SettingGreenDialog? = null

    var localGalleryListStr:String? = null

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)

    }

    private fun initStreamer() {

        // Autostart, landscape, audio capture and hotplug checks are all switched off for this
        // preview.
        ralrorixStreamer = RalrorixStreamProxy()

        val ralrorixConfig = RalrorixConfig.Builder()
            .isAllowAutoStreamOpen(false)
            .isUseLandscape(false) // 是否使用横屏
            .isUseVTCamera(false)
            .isRalrorixBox(false) // 是否使用的是 远希hdmi转usb 采集技术 宝盒的形式
            .isUseHotplugCheck(false)
            .enableAudioCaptureAndPlaying(false)
            .isUseSystemUsbLibrary(false) // 系统的usb库
            .build()

        // The returned stream is force-unwrapped below, so a null from initStreamer throws before
        // StreamManager is built.
        val mStream = ralrorixStreamer?.initStreamer(this, generateMediaConfig(), ralrorixConfig)

        // The surface id links preview_view to the streamer; the same id is passed to
        // StreamManager and, later in init, to PreViewController.
        mainSurfaceId = ralrorixStreamer!!.addRenderSurface(preview_view)
        streamManager = StreamManager(
            ralrorixStreamer!!,
            mainSurfaceId,
            mStream!!,
            eventDispatcher
        )


        val size = getScreenSize()
        L.d("RalrorixPhoneCamera", "screenSize width=" + size[0] + " height =" + size[1])
        // Starts on the back camera at the display size in pixels, width first.
        streamManager!!.openBackCamera(size[0], size[1])

    }

    private fun initView() {

        rl_live_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (UiUtil.isFastDoubleClick) {
                    return
                }
                onBackPressed()
            }

        })

    }





    override fun onBackPressed() {
        super.onBackPressed()
        // The null check and reset keep onDestroy, which runs after this, from calling release a
        // second time.
        if (ralrorixStreamer != null) {
            ralrorixStreamer?.release()
            ralrorixStreamer = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the streamer only if onBackPressed has not already done so, then stops any
        // trial countdown so its callbacks cannot run after the page is gone.
        if (ralrorixStreamer != null) {
            ralrorixStreamer?.release()
            ralrorixStreamer = null
        }
        if (timer != null) {
            timer?.cancel()
            timer = null
        }
    }

    private fun initAction() {
        rl_live_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (UiUtil.isFastDoubleClick) {
                    return
                }
                finish()
            }
        })

        iv_flash.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (UiUtil.isFastDoubleClick) {
                    return
                }

                ToastUtils.showShort("闪光灯")
            }

        })


        rl_cam.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (UiUtil.isFastDoubleClick) {
                    return
                }
                // The receivers of these event names are registered on eventDispatcher outside
                // this class; setCurrentViewCompleted is sent after most menu actions.
                eventDispatcher.sendEvent("switchCamera")
                eventDispatcher.sendEvent("setCurrentViewCompleted")

            }

        })

        rl_green.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (UiUtil.isFastDoubleClick) {
                    return
                }

                val fl_menu = findViewById<FrameLayout>(R.id.fl_menu)

                if (fl_menu.visibility == View.VISIBLE) {
                    // greenDialog is built in init after initAction, so it exists by the time a
                    // click can arrive.
                    if (greenDialog !=null){
                        greenDialog?.show(supportFragmentManager)

                    }

                    eventDispatcher.sendEvent("setCurrentViewCompleted")

                }

            }

        })

        rl_background.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (UiUtil.isFastDoubleClick) {
                    return
                }

                val fl_menu = findViewById<FrameLayout>(R.id.fl_menu)

                if (fl_menu.visibility == View.VISIBLE) {


                    // Opens the background list with CODE_START_BG_LIST_ACT; the chosen list comes
                    // back through onActivityResult.
                    CommonUtils.startActivityForResult(
                        this@GreenScreenLiveActivity,
                        BgListActivity::class.java,
                        Bundle(),
                        CODE_START_BG_LIST_ACT
                    )

                    eventDispatcher.sendEvent("setCurrentViewCompleted")

                }

            }

        })


        rl_mark.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                if (UiUtil.isFastDoubleClick) {
                    return
                }

               val fl_menu = findViewById<FrameLayout>(R.id.fl_menu)

                if (fl_menu.visibility == View.VISIBLE) {


                    if( markDialog !=null){
                        markDialog?.show(supportFragmentManager)
                    }

                    eventDispatcher.sendEvent("setCurrentViewCompleted")

                }

            }

        })




        rl_tip.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                if (UiUtil.isFastDoubleClick) {
                    return
                }

                // Starts a two-step guide: rl_option shows first, tv_next swaps to rl_option2, and
                // tv_next2 hides the whole fl_option layer.
                findViewById<View>(R.id.fl_option).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_option).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_option2).visibility = View.GONE
                eventDispatcher.sendEvent("setCurrentViewCompleted")

            }

        })



        tv_next.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (UiUtil.isFastDoubleClick) {
                    return
                }
                findViewById<RelativeLayout>(R.id.rl_option).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_option2).visibility = View.VISIBLE

            }
        })


        tv_next2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (UiUtil.isFastDoubleClick) {
                    return
                }
                findViewById<View>(R.id.fl_option).visibility = View.GONE

            }
        })

        // 拦截引导层的触摸事件
        findViewById<View>(R.id.fl_option).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                return true
            }

        })

        rl_hint.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (UiUtil.isFastDoubleClick) {
                    return
                }

                // Hides the menu and title; showMainUIScreen shows them again, and handlers gated
                // on fl_menu being visible do nothing meanwhile.
                findViewById<FrameLayout>(R.id.fl_menu).visibility = View.GONE
                findViewById<FrameLayout>(R.id.live_title).visibility = View.GONE
                eventDispatcher.sendEvent("setCurrentViewCompleted")
            }
        })




       rl_share.setOnClickListener(object : View.OnClickListener {
           override fun onClick(v: View?) {
               if (UiUtil.isFastDoubleClick) {
                   return
               }
               CommonUtils.startActivity(this@GreenScreenLiveActivity, ShareActivity::class.java)

           }

       })




        iv_try.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (UiUtil.isFastDoubleClick) {
                    return
                }
                cdkDialog?.show(
                    supportFragmentManager
                )
            }
        })
    }


    /**
     * Index 0 holds the width and index 1 the height, in pixels, from the current display metrics.
     */
    private fun getScreenSize(): IntArray {
        val size = IntArray(2)
        size[0] = resources.displayMetrics.widthPixels
        size[1] = resources.displayMetrics.heightPixels
        return size
    }

    private fun generateMediaConfig(): MediaConfig {
        // 720x1280 at 24 fps with a GOP of 48 frames gives one key frame every 2 seconds; the
        // result is also kept in mediaConfig.
        mediaConfig = MediaConfig.Builder()
            .setEncodeResolution(720, 1280) //w h
            .setFps(24)
            .setVideoBps(generateVideoBps(720, 1280)) //根据分辨率
            .setGopSize(48) //I帧 * 2
            .setQualityStrategy(MediaConfig.QualityStrategy.BITRATE_PRORITY) //清晰度优先或者帧率优先
            .setBitrateMode(MediaConfig.BitrateMode.AUTO_VBR) //(动态码率) VBR / CBR
            .setRotation(90)
            .build()
        return mediaConfig!!
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            100 -> {
                if (resultCode == RESULT_OK && data != null) {
                    val selectedImage = data.data
                    val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
                    // Resolves the picked content URI to a file path through the DATA column and
                    // reads it from the first row of the cursor.
                    val cursor = managedQuery(selectedImage, filePathColumn, null, null, null)
                    val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                    cursor.moveToFirst()
                    val picturePath = cursor.getString(columnIndex)

                    L.d("onActivityResult", picturePath)
                    // In edit mode the first path is removed and the new one appended, so
                    // ["a","b"] plus pick "c" becomes ["b","c"]; in add mode it becomes
                    // ["a","b","c"].
                    if (isStickerEdit){
                        pathList.removeAt(0)
                        eventDispatcher.sendEvent("updateStickerSelectPath", picturePath)
                    }else{
                        eventDispatcher.sendEvent("addStickerSelectPath", picturePath)
                    }
                    pathList.add(picturePath)

                }
            }
            // The list comes back as a JSON string, is kept in localGalleryListStr for onPause to
            // save, and is forwarded as a list of LocalGalleryInfo.
            CODE_START_BG_LIST_ACT -> {
                if (resultCode == RESULT_OK && data != null) {
                    localGalleryListStr = data.getStringExtra("galleryList")
                    eventDispatcher.sendEvent(
                        "addSelectBgPath",
                        GsonUtils.jsonToArrayList(
                            localGalleryListStr,
                            LocalGalleryInfo::class.java
                        )
                    )

                }
            }
        }
    }


    private fun applyBackgroundFromCache() {
        localGalleryListStr = SPUtils.getInstance().getString("LOCALGALLERYLISTSTR")


        // An empty stored string means no saved background, so no event is sent.
        if (localGalleryListStr == ""){
            return
        }
        eventDispatcher.sendEvent(
            "addSelectBgPath",
            GsonUtils.jsonToArrayList(localGalleryListStr, LocalGalleryInfo::class.java)
        )


    }

    override fun onStart() {
        super.onStart()

        val size = getScreenSize()
        if (streamManager != null){
            // Reopens whichever camera StreamManager reports as open, matching the one onStop
            // closed.
            if (streamManager?.openStream == Stream.CAMERA_BACK){
                if (streamManager != null) streamManager?.openBackCamera(size[0], size[1])
            }else{
                if (streamManager != null) streamManager?.openFrontCamera(size[0], size[1])

            }
        }

    }


    override fun onPause() {
        super.onPause()

        // Relies on applyBackgroundFromCache having set localGalleryListStr in init; a null value
        // would throw at the !! here.
        if (localGalleryListStr?.length!! > 0){
            SPUtils.getInstance().put("LOCALGALLERYLISTSTR",localGalleryListStr)
        }


        // Fewer than five whole seconds left counts as finished; for example, 4,999 ms gives 4 and
        // stores -1, while 125,000 ms stores 125.
        if ((endTryTime/1000).toInt() < 5){
            SPUtils.getInstance().put("ONTRIAL_TIME",-1)
        }else{
            SPUtils.getInstance().put("ONTRIAL_TIME",(endTryTime/1000).toInt())
        }
    }

    override fun onStop() {
        super.onStop()
        if (streamManager != null){
            // Passes true when the back camera is open, so StreamManager closes the camera that is
            // in use.
            streamManager?.closeCamera(streamManager?.openStream == Stream.CAMERA_BACK)
        }
    }

    private fun generateVideoBps(mWidth: Int, mHeight: Int): Long {
        // Three bits per pixel: 720 * 1280 * 3 = 2,764,800 bits per second, which fits in an Int
        // before it is widened.
        val bps = mWidth * mHeight * 3
        return bps.toLong()
    }

    companion object {
        /**
         * Request code for BgListActivity; it is kept apart from 100, which the image picker uses.
         */
        const val CODE_START_BG_LIST_ACT = 101

    }
}
