/*
 * Runs a portrait camera live-broadcast screen, from preview through publishing to teardown, with
 * comments, stickers, resolution and sharing controls. Init first builds the streamer proxy from a
 * media config derived from the chosen resolution and display rotation. It then registers
 * preview_view as the render scene, opens the back camera as the preview stream, loads the intent
 * data and wires the UI. A broadcast starts through the presenter; its onLiveStarted callback
 * calls startLiveLocal, which builds a PublishConfig and starts publishing, and stopLive undoes
 * this. The fields liveStatus and pageState gate which view state setViewsForState may apply,
 * while one self-reposting Handler runnable counts up during publishing and down to the scheduled
 * start in preview. Comments reach mLocalDanMuList through presenter callbacks, and settings,
 * watermark, resolution and share choices arrive as EventBus events between onStart and onStop.
 */
package tv.ralrorix.assistant.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.WindowManager
import android.widget.AbsListView
import android.widget.CheckBox
import android.widget.ListView

import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.ralrorix.share.ShareSdk
import com.ralrorix.stream.L
import com.ralrorix.stream.PublishConfig
import com.ralrorix.stream.RalrorixConfig
import com.ralrorix.stream.RalrorixStreamer
import com.ralrorix.stream.control.RalrorixStreamProxy
import com.ralrorix.stream.model.MediaConfig
import com.ralrorix.stream.model.PublishTraffic

import kotlinx.android.synthetic.main.activity_live_portrait.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import tv.ralrorix.assistant.R
import tv.ralrorix.assistant.adapter.DanMuListAdapter
import tv.ralrorix.assistant.base.BaseActivity
import tv.ralrorix.assistant.base.BaseMvpActivity
import tv.ralrorix.assistant.controller.overlay.OverlayManager
import tv.ralrorix.assistant.dialog.ChooseOverlayDialog
import tv.ralrorix.assistant.dialog.LiveSettingDialog
import tv.ralrorix.assistant.model.SettingEvent
import tv.ralrorix.assistant.model.ShareEvent
import tv.ralrorix.assistant.presenter.LivePresenter
import tv.ralrorix.assistant.report.DevicesRunWorker
import tv.ralrorix.assistant.utils.DialogUtil
import tv.ralrorix.assistant.utils.Repeater
import tv.ralrorix.assistant.utils.TimeUtil
import tv.ralrorix.assistant.utils.UiUtil
import tv.ralrorix.assistant.view.LiveView
import tv.ralrorix.assistant.widget.dialog.SettingBottomDialog
import tv.ralrorix.assistant.widget.dialog.ShareBottomDialog
import tv.ralrorix.lib.common.SpConstant
import tv.ralrorix.lib.entities.event.WaterMarkEvent
import tv.ralrorix.lib.entities.model.Live
import tv.ralrorix.lib.entities.model.LiveComment
import tv.ralrorix.lib.entities.model.Sticker
import tv.ralrorix.lib.entities.model.danmu.DanmuInfo
import tv.ralrorix.lib.event.LiveSettingEvent

class PortraitLiveActivity : BaseMvpActivity<LivePresenter>(), LiveView {

    /**
     * Read from the "live" intent extra in initData; later paths dereference it and its id, lsId
     * and publishUrl with !!, so they expect it to be present.
     */
    var live: Live? = null

    /**
     * Holds the most recent config built by generateMediaConfig; it is rebuilt at every publish
     * start, so resolution changes apply to the next broadcast.
     */
    private var mediaConfig: MediaConfig? = null

    private var publishConfig: PublishConfig? = null

    /**
     * True from startLiveLocal until stopLive; liveSwitchLogic uses it to choose start or stop,
     * and resolutionLogic refuses changes while it is set.
     */
    private var mIsPublishing: Boolean = false

    private var ralrorixStreamer: RalrorixStreamer? = null

    private var audioDetectRepeater: Repeater? = null


    /**
     * One of the LIVE_CONFIG_540P/720P/1080P constants, changed only by LiveSettingEventRecieved
     * and read by generatePreviewEncodeSize and the setting dialogs.
     */
    private var definitionConfig = LiveSettingEvent.LIVE_CONFIG_720P// 分辨率

    /**
     * Id returned by addRenderSurface for preview_view, reused as the publish scene id, the
     * sticker target and the renderer pause/resume key; -1 until initStreamer runs.
     */
    private var mainSurfaceId: Int = -1

    /**
     * Makes setCountMode start the ticking runnable and compute the countdown only once; a second
     * postDelayed chain would make the clock advance twice per second.
     */
    private var mIsFirstCountTimes = true

    private var mTimer: Long = 0
    /**
     * Milliseconds left until live.startTime, which is in seconds and multiplied by 1000 before
     * comparison with the current time.
     */
    private var mDownCountTimer: Long = 0
    private var mTimeStr: String? = null
    private var mDownCountTimeStr: String? = null
    /**
     * Created during activity construction on the main thread, so the runnable it posts may update
     * views directly; onDestroy removes its pending callbacks.
     */
    private val mCountHandler = Handler()

    internal var streamManager: StreamManager? = null


    private var danMu: Boolean = false
    private var mirror: Boolean = false

    /**
     * Starts at -1 and becomes STATE_STREAMING or STATE_STREAMING_STOPED; once set,
     * setViewsForState accepts only that same state.
     */
    private var liveStatus = -1
    /**
     * The state setViewsForState last applied; startLive returns early while it is
     * STATE_STREAMING, and stopLive tears down publishing only in that state.
     */
    private var pageState = -1

    private var autoFocusControl: AutoFocusControl? = null

    private var overlayManager: OverlayManager? = null

    private var beautyClick = 0

    var danMuListAdapter: DanMuListAdapter? = null
    private var mListViewScrollState: Int = 0
    var mDanMuArrayList: ArrayList<DanmuInfo> = ArrayList()
    var mDanMuPage: Int = 1

    /**
     * Read by mTimerRunnable on each tick: true shows the countdown to the scheduled start, false
     * counts broadcast time up.
     */
    private var mIsPreviewMode = false


    override fun initPresenter() = LivePresenter(this)

    /**
     * Order matters: initStreamer must run first because initView and initAction use streamManager
     * with !!, and initData must load live before initAction calls setCountMode, which computes
     * the countdown from live.startTime.
     */
    override fun init(savedInstanceState: Bundle?) {

        // Keeps the display awake for the whole preview and broadcast.
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setFullScreenShow(BaseActivity.FullScreenMode.FULLSCREEN)

        initStreamer()

        initData()
        initView()
        initAction()
    }


    /**
     * Only an exception from reading the extra finishes the activity here; a missing extra just
     * leaves live null.
     */
    private fun initData() {
        try {
            live = intent.getParcelableExtra("live")
        } catch (e: Exception) {
            ToastUtils.showLong("直播间异常 请重新进入")
            finish()
            return
        }

        mPresenter.initDanMuStatus()

        // Both preferences come from SPUtils and read false when never stored; the comment switch
        // is applied at once, while mirror is applied later in initView.
        danMu = SPUtils.getInstance().getBoolean(SpConstant.DANMU_SWITCH)
        mirror = SPUtils.getInstance().getBoolean(SpConstant.MIRROR_SWITCH)
        liveDanMuSwitch(danMu)
    }


    /**
     * The streamer must exist before OverlayManager, the render surface, StreamManager and
     * AutoFocusControl, because each is built from it; a null stream list from initStreamer throws
     * at the !! below.
     */
    private fun initStreamer() {
        ralrorixStreamer = RalrorixStreamProxy()
        val config = RalrorixConfig.Builder()
                .isAllowAutoStreamOpen(false)
                .isUseLandscape(false)
                .isUseVTCamera(false)
                .isRalrorixBox(false)
                .isUseHotplugCheck(false)
                .isUseSystemUsbLibrary(false)
                .build()
        val streams = ralrorixStreamer?.initStreamer(this, generateMediaConfig(), config)


        // Stickers are drawn through sticker_view, and touches that miss every sticker are
        // forwarded to autofocus on the current stream.
        overlayManager = OverlayManager(sticker_view, ralrorixStreamer!!)

        // The returned id identifies this scene for publishing, stickers and renderer
        // pause/resume.
        mainSurfaceId = ralrorixStreamer!!.addRenderSurface(preview_view)

        streamManager = StreamManager(ralrorixStreamer!!, mainSurfaceId, streams!!)
        streamManager?.setDisplayRotation(getDisplayOrientation())


        autoFocusControl = AutoFocusControl(camera_focus_area, preview_view, ralrorixStreamer!!.getCameraProxy())

        overlayManager?.setOnTouchOutsideListener(object : OverlayManager.OnTouchOutside {
            override fun onTouchOutside(e: MotionEvent) {
                autoFocusControl?.autoFocus(streamManager!!.currentStream, e)
            }
        })


        // The camera is opened at the screen's pixel size, for example 1080 by 2340 on a portrait
        // phone, independent of the encode resolution.
        var cameraSize = getScreenSize()
        streamManager!!.openBackCamera(cameraSize[0], cameraSize[1])

        // Making the back camera the preview stream sets currentStream, which mirror and focus
        // calls later dereference.
        streamManager!!.setPreviewStream(StreamManager.CAMERA_BACK)
    }

    /**
     * Converts Surface.ROTATION_* constants to degrees; any other value falls back to 0, the
     * portrait case.
     */
    private fun getDisplayOrientation(): Int {
        when (windowManager.defaultDisplay.rotation) {
            Surface.ROTATION_0 -> return 0
            Surface.ROTATION_90 -> return 90
            Surface.ROTATION_180 -> return 180
            Surface.ROTATION_270 -> return 270
        }
        return 0
    }

    /**
     * mDanMuListView must be assigned here before initAction attaches its scroll listener and
     * before comment callbacks use it with !!.
     */
    private fun initView() {
        mDanMuListView = mLoadMoreListView.listView
        danMuListAdapter = DanMuListAdapter()
        mDanMuListView!!.setDivider(null)
        mDanMuListView!!.adapter = danMuListAdapter

        tv_later_start.setOnClickListener {
            if (UiUtil.isFastDoubleClick()) return@setOnClickListener
            showDelayDialog()
        }
        tv_start_now.setOnClickListener {
            if (UiUtil.isFastDoubleClick()) return@setOnClickListener
            showStartNowDialog()
        }
        // quit nulls ralrorixStreamer after releasing it, so the release in onDestroy becomes a no-op
        // on this path.
        rl_live_back.setOnClickListener {
            if (UiUtil.isFastDoubleClick()) return@setOnClickListener
            quit()
            onBackPressed()
        }

        // Starts the flash indicator inactive, matching the setFlashOff call in initAction.
        iv_flash.isActivated = false

        // Applies the mirror preference loaded in initData to the stream the back camera just
        // became.
        ralrorixStreamer?.getSceneRender()?.setStreamHorizontalMirror(streamManager?.currentStream!!, mirror)


        UiUtil.setTextMarquee(tv_live_time)
    }


    /**
     * stopLive only tears publishing down when pageState is STATE_STREAMING, so quitting from
     * preview just resets the flags before the release.
     */
    private fun quit() {
        L.d("RELEASE_LEAK", "live" + "   quit   " + "release" + "--------   ")
        stopLive()
        ralrorixStreamer?.release()
        ralrorixStreamer = null
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }


    /**
     * Most handlers skip taps that UiUtil.isFastDoubleClick reports as a double click; the flash
     * toggle has no such guard.
     */
    private fun initAction() {
        tv_later_start.setOnClickListener {
            if (UiUtil.isFastDoubleClick()) return@setOnClickListener
            showDelayDialog()
        }

        tv_start_now.setOnClickListener {
            if (UiUtil.isFastDoubleClick()) return@setOnClickListener
            showStartNowDialog()
        }
        iv_live_back.setOnClickListener {
            if (UiUtil.isFastDoubleClick()) return@setOnClickListener
            quit()
            onBackPressed()
        }
        // The start button and the stop layout share liveSwitchLogic, which decides by
        // mIsPublishing whether to start or stop.
        btn_start_live.setOnClickListener {
            if (UiUtil.isFastDoubleClick()) return@setOnClickListener
            liveSwitchLogic()
        }

        rl_live_stop.setOnClickListener {
            if (UiUtil.isFastDoubleClick()) return@setOnClickListener
            liveSwitchLogic()
        }

        rl_live_share.setOnClickListener {
            if (UiUtil.isFastDoubleClick()) return@setOnClickListener
            shareLogic()
        }

        rl_live_setting.setOnClickListener {
            if (UiUtil.isFastDoubleClick()) return@setOnClickListener
            settingLogic()
        }


        ib_live_setting.setOnClickListener {
            if (UiUtil.isFastDoubleClick()) return@setOnClickListener
            resolutionLogic()
        }

        ib_live_layers.setOnClickListener {
            if (UiUtil.isFastDoubleClick()) return@setOnClickListener
            ChooseOverlayDialog.get().show(supportFragmentManager)
        }

        iv_switch_camera.setOnClickListener {
            if (UiUtil.isFastDoubleClick()) return@setOnClickListener
            // Switching cameras changes currentStream, so the mirror setting is applied again to
            // the new stream.
            streamManager?.switchCamera()
            ralrorixStreamer?.getSceneRender()?.setStreamHorizontalMirror(streamManager?.currentStream!!, mirror)
        }


        iv_flash.setOnClickListener {
            if (streamManager!!.isFlashOn()) {
                streamManager?.setFlashOff()
            } else {
                streamManager?.setFlashOn()
            }
            // The indicator follows isFlashOn after the toggle, so it shows the state the camera
            // reports.
            it.isActivated = streamManager!!.isFlashOn()
        }

        // Forces the flash off at startup so the camera matches the inactive indicator set in
        // initView.
        streamManager?.setFlashOff()

        ib_live_beauty.setOnClickListener(BeautyClickListener())

        iv_live_mirror.setOnClickListener {
            if (UiUtil.isFastDoubleClick()) return@setOnClickListener
            mirror = !mirror
            it.isActivated = mirror
            ralrorixStreamer?.getSceneRender()?.setStreamHorizontalMirror(streamManager?.currentStream!!, mirror)
        }

        mLoadMoreListView.setOnRefreshListener(RefreshListener(this))




        // Tapping the unread banner clears the counter, hides the banner and jumps to the last
        // row.
        tv_landscape_goto_list_bottom.setOnClickListener {
            realDanmuCounter = 0
            tv_landscape_goto_list_bottom.visibility = View.GONE
            mDanMuListView!!.setSelection(mDanMuListView!!.count - 1)
        }
        mDanMuListView?.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
                mListViewScrollState = scrollState
            }

            // With unread comments and the last visible row before the final item, the banner
            // shows the count. Reaching the second-to-last row, e.g. last visible 28 in a 30-row
            // list, scrolls to row 29 and clears the count.
            override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                var lastVisibleItem = view?.lastVisiblePosition
                var mLocalDanMuListSize = mLocalDanMuList.size
                if ((lastVisibleItem!! < mLocalDanMuListSize - 1) and (realDanmuCounter > 0)) {
                    tv_landscape_goto_list_bottom.visibility = View.VISIBLE
                    tv_landscape_goto_list_bottom.text = String.format(resources.getString(R.string.setting_danmu_news_tips), "" + realDanmuCounter)
                    if (lastVisibleItem + 1 == mLocalDanMuListSize - 1) {
                        tv_landscape_goto_list_bottom.visibility = View.GONE
                        mDanMuListView!!.smoothScrollToPosition(mLocalDanMuListSize - 1)
                        realDanmuCounter = 0
                    }
                } else {
                    tv_landscape_goto_list_bottom.visibility = View.GONE
                }

                Log.d("wkm-scrollState", "  lastVisibleItem=" + lastVisibleItem + "     mLocalDanMuListSize=" + mLocalDanMuListSize + "     visibleItemCount=" + visibleItemCount + "      totalItemCount" + totalItemCount)
            }
        })


        // Starts the one-second ticker in preview mode and computes the countdown from live, which
        // initData loaded earlier.
        setCountMode(true)
    }


    /**
     * Resolution can change only while not publishing; the new value takes effect when
     * startLiveLocal builds the next publish config.
     */
    private fun resolutionLogic() {
        if (!mIsPublishing) {
            val args = Bundle()
            args.putInt("config", definitionConfig)
            val dialog = LiveSettingDialog.get()
            dialog.arguments = args
            dialog.show(supportFragmentManager)
        } else {
            ToastUtils.showShort(resources.getString(R.string.toast_forbid_resolution))
        }
    }

    /**
     * Does nothing when the live has no share URL.
     */
    private fun shareLogic() {
        if (live?.shareUrl != null) {
            ShareBottomDialog.get(live!!.shareUrl!!).show(supportFragmentManager)
        }
    }

    private fun settingLogic() {
        // Passes an empty share URL when live or its shareUrl is null.
        SettingBottomDialog.get(live?.shareUrl ?: "", mIsPublishing, definitionConfig).show(supportFragmentManager)
    }


    /**
     * Number of comments that arrived since the user last followed the list end; the banner shows
     * it and each path that scrolls to the end resets it.
     */
    private var realDanmuCounter = 0

    /**
     * Adds each image as a sticker on the main scene, marking only the last one STATUS_PUBLISHING;
     * with three images, indices 0 and 1 get STATUS_COMPLETED and 2 gets STATUS_PUBLISHING. The
     * path comes from imageFiles or mWatermarkList at the same index, so those lists are expected
     * to line up with images.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun waterMarkEventRecieved(event: WaterMarkEvent) {
        if (event.type == WaterMarkEvent.WATER_MARK_TO_CAMERA) {
            for (index in event.images.indices) {
                var status: Int = Sticker.STATUS_COMPLETED
                if (index == event.images.size - 1) {
                    status = Sticker.STATUS_PUBLISHING
                }
                var path: String
                if (event.isFromLocal) {
                    path = event.imageFiles[index].originalUrl!!
                } else {
                    path = event.mWatermarkList[index].originalUrl!!
                }

                overlayManager?.addSticker(mainSurfaceId, event.images[index], path, status)
            }
        } else if (event.type == WaterMarkEvent.WATER_MARK_CANCEL_ADD) {

        }
    }

    /**
     * Only the three known resolution constants change definitionConfig; any other event type
     * leaves it as it was.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun LiveSettingEventRecieved(event: LiveSettingEvent) {
        when (event.type) {
            LiveSettingEvent.LIVE_CONFIG_540P ->
                definitionConfig = LiveSettingEvent.LIVE_CONFIG_540P
            LiveSettingEvent.LIVE_CONFIG_720P ->
                definitionConfig = LiveSettingEvent.LIVE_CONFIG_720P
            LiveSettingEvent.LIVE_CONFIG_1080P ->
                definitionConfig = LiveSettingEvent.LIVE_CONFIG_1080P
        }
    }

    /**
     * Runs only when live and its id are present; on confirmation the presenter answers through
     * onLiveStartNow.
     */
    private fun showStartNowDialog() {
        if (live != null && live?.id != null) {
            val positiveListener = DialogInterface.OnClickListener { dialog, which ->
                DevicesRunWorker.reportBuried("2", live!!.id!!.toString() + "", "ralrorix")
                mPresenter.startNow(applicationContext, live!!.id!!)
            }
            DialogUtil.showWithMessage(this, R.string.live_start_confirm, R.string.live_start_yes, positiveListener, R.string.live_start_no, null)
        }
    }


    /**
     * The presenter receives the live id and 15; its reply arrives in onLiveDelayed, which
     * recomputes the countdown.
     */
    private fun showDelayDialog() {
        if (live != null && live?.id != null) {
            val positiveListener = DialogInterface.OnClickListener { dialog, which ->
                mPresenter.delayLive(applicationContext, live!!.id!!, 15)
            }
            DialogUtil.showWithMessage(this, R.string.live_delay_confirm, R.string.live_delay_yes, positiveListener, R.string.live_delay_no, null)
        }
    }

    private fun liveSwitchLogic() {
        L.d("STOP_LIVE", "liveSwitchLogic   " + mIsPublishing)
        if (!this.mIsPublishing) {
            startLive()
        } else {
            // The stop confirmation appears unless this preference has been stored as false; it
            // reads true when never stored.
            if (SPUtils.getInstance().getBoolean("tv.ralrorix.box.stoplive.tip.open", true)) {
                showStopLiveTip()
            } else {
                stopLive()
            }
        }
    }

    private fun showStopLiveTip() {
        val onClickListener = DialogInterface.OnClickListener { dialog, which -> stopLive() }
        DialogUtil.show(this, R.string.sure_to_stop_live, initStopLiveTipView(), R.string.pause_switch_live_status,
                onClickListener, R.string.title_dialog_close, null, false)
    }

    private fun initStopLiveTipView(): View {
        val green_toggle_tip = View.inflate(this, R.layout.green_toggle_tip, null)
        val check = green_toggle_tip.findViewById<CheckBox>(R.id.green_tip_check)
        check.setOnCheckedChangeListener(StopLiveTipCheckedListener)
        return green_toggle_tip
    }

    /**
     * The outcome arrives through onLiveStarted, onliveStartError or onLiveAlreadyStarted; the
     * early return stops a second start while already streaming.
     */
    private fun startLive() {
        if (pageState == STATE_STREAMING) return
        DevicesRunWorker.reportBuried("2", live!!.id!!.toString() + "", "ralrorix")
        mPresenter.startLive(this, live!!.lsId!!)
    }

    override fun onLiveStarted() {
        startLiveLocal()
    }

    /**
     * The stopped view state applies only while liveStatus is still -1 or already stopped, and no
     * toast is shown once the activity is destroyed.
     */
    override fun onliveStartError() {
        setViewsForState(STATE_STREAMING_STOPED)
        if (!isDestroyed) {
            ToastUtils.showShort(getString(R.string.toast_net_error))
        }
    }

    override fun onLiveAlreadyStarted() {
        ToastUtils.showShort("该活动已有其他设备正在推流直播，请勿重复推流")
    }


    /**
     * The countdown is recomputed only while the live has not started; e.g. a startTime 900 s from
     * now gives 900000 ms.
     */
    override fun onLiveDelayed(live: Live?) {
        if (live != null) {
            if (live.status == Live.STATUS_NOT_START) {
                mDownCountTimer = live.startTime * 1000 - System.currentTimeMillis()
            }
        }
    }

    /**
     * Marking the field live as streaming ends the countdown branch in the ticker; liveSwitchLogic
     * then starts publishing when mIsPublishing is false.
     */
    override fun onLiveStartNow(live: Live?) {
        if (this.live != null) {
            this.live?.status = Live.STATUS_STREAMING
        }
        rl_count_down_time.visibility = View.INVISIBLE
        liveSwitchLogic()
    }

    /**
     * liveStatus is set before setViewsForState so the gate accepts the stopped state, and
     * setCountMode(true) returns the ticker to preview. Calling it before streaming or a second
     * time only resets these flags.
     */
    private fun stopLive() {
        this.mIsPublishing = false
        liveStatus = STATE_STREAMING_STOPED

        setCountMode(true)

        if (pageState == STATE_STREAMING) {
            ralrorixStreamer?.stopPublish()
            // Clearing the listeners stops further status and traffic updates reaching views that
            // are about to be hidden.
            ralrorixStreamer?.setOnPublishListener(null)
            streamManager?.setOnVolumeChangeListener(null)
            mPresenter.stopLive(this.live!!.lsId!!)
            setViewsForState(STATE_STREAMING_STOPED)
        }
    }

    /**
     * Once liveStatus is set, only a matching state is applied; for example, with liveStatus
     * STATE_STREAMING, a call with STATE_STREAMING_STOPED returns without touching the views or
     * pageState.
     */
    private fun setViewsForState(state: Int) {
        if (liveStatus != state && liveStatus != -1) {
            return
        }
        pageState = state
        when (pageState) {
            STATE_CAMERA_OPENING -> {

            }

            // Clears the previous broadcast's statistics, hides the back button and shows the stop
            // control and timers.
            STATE_STREAMING -> {
                if (rl_live_back != null) {
                    rl_live_back.visibility = View.GONE
                }
                if (tv_code_rate != null) {
                    tv_code_rate.text = ""
                }
                if (tv_frame_rate != null) {
                    tv_frame_rate.text = ""
                }
                if (tv_drop_frame != null) {
                    tv_drop_frame.text = ""
                }
                if (btn_start_live != null) {
                    btn_start_live.visibility = View.INVISIBLE
                }
                if (rl_live_stop != null) {
                    rl_live_stop.visibility = View.VISIBLE
                }
                if (ll_live_time != null) {
                    ll_live_time.visibility = View.VISIBLE
                }
                if (tv_code_rate != null) {
                    tv_code_rate.visibility = View.VISIBLE
                }
                if (ll_frame_drop != null) {
                    ll_frame_drop.visibility = View.VISIBLE
                }
            }

            STATE_STREAMING_STOPED -> {
                rl_count_down_time.visibility = View.INVISIBLE
                if (btn_start_live != null) {
                    btn_start_live.visibility = View.VISIBLE
                }
                if (rl_live_back != null) {
                    rl_live_back.visibility = View.VISIBLE
                }
                if (tv_code_rate != null) {
                    tv_code_rate.visibility = View.GONE
                }
                if (tv_frame_rate != null) {
                    tv_frame_rate.visibility = View.GONE
                }
                if (tv_drop_frame != null) {
                    tv_drop_frame.visibility = View.GONE
                }
                if (ll_frame_drop != null) {
                    ll_frame_drop.visibility = View.GONE
                }
                if (ll_live_time != null) {
                    ll_live_time.visibility = View.GONE
                }
                if (rl_live_stop != null) {
                    rl_live_stop.visibility = View.GONE
                }
            }

            STATE_CAMERA_OPENED_BUT_NOT_STREAMING -> {

            }
        }
    }


    /**
     * The list size is checked before the new item is appended. If the user has scrolled away from
     * the end, the unread count is shown instead of auto-scrolling; following the list resets it.
     */
    override fun realTimeUpdateDanMuList(danMuInfo: DanmuInfo) {
        // The counter is incremented first, so only the visible position decides between banner
        // and auto-scroll. With 50 rows and last visible 49, it resets and scrolls to 50, the
        // index the new item gets; with last visible 40, it shows the count.
        mLoadMoreListView.visibility = View.VISIBLE
        realDanmuCounter++
        val totalCount = realDanmuCounter
        var lastPosition = mDanMuListView?.lastVisiblePosition
        if (totalCount > 0 && lastPosition!! < mLocalDanMuList.size - 1) {
            tv_landscape_goto_list_bottom.visibility = View.VISIBLE

            tv_landscape_goto_list_bottom.text = String.format(resources.getString(R.string.setting_danmu_news_tips), "" + realDanmuCounter)
        } else {
            tv_landscape_goto_list_bottom.visibility = View.GONE
            realDanmuCounter = 0
            mDanMuListView!!.smoothScrollToPosition(mLocalDanMuList.size)
        }
        mLocalDanMuList.add(danMuInfo)
        danMuListAdapter?.setDanMuList(mLocalDanMuList)
        danMuListAdapter!!.notifyDataSetChanged()
    }

    /**
     * Drops comments whose content contains "redPacketId" and keeps only official values "0" and
     * "1"; a null content throws at the !!.
     */
    override fun onLiveComment(liveComments: Array<LiveComment>, totalCount: String) {
        mDanMuTotalCount = totalCount
        mLastestDanMuList!!.clear()
        liveComments.forEach {
            if (!it.content!!.contains("redPacketId")
                    && (it.official == "0"
                            || it.official == "1")) {
                var danmu = DanmuInfo()
                danmu.avatar = it.avatar
                danmu.username = it.username
                danmu.content = it.content
                mLastestDanMuList!!.add(danmu)
            }
        }
        mLastestDanMuList!!.reverse()

        // mDanMuArrayList now refers to the same list object as mLastestDanMuList, so the next
        // clear() empties both.
        mDanMuArrayList = mLastestDanMuList

        val size = mDanMuArrayList.size
        // Prepends the reversed history in order before existing rows; local [x] with history [a,
        // b] becomes [a, b, x].
        for (i in 0 until size) {
            mLocalDanMuList.add(i, mLastestDanMuList!![i])
        }
        initUpdateDanMuList(mLocalDanMuList)
    }

    private fun initUpdateDanMuList(mDanMuList: ArrayList<DanmuInfo>) {
        if (mLocalDanMuList.size > 0) {
            mLoadMoreListView.visibility = View.VISIBLE
        } else {
            mLoadMoreListView.visibility = View.GONE
        }
        danMuListAdapter?.setDanMuList(mDanMuList)
        danMuListAdapter!!.notifyDataSetChanged()
        // More than 20 rows selects the top row; otherwise the last row, e.g. row 4 for 5 items.
        if (mDanMuList.size > 20) {
            mDanMuListView!!.setSelection(0)
        } else {
            mDanMuListView!!.setSelection(mDanMuList.size - 1)
        }


    }


    var mDanMuTotalCount: String? = null


    /**
     * The adapter's backing list: history is prepended, live comments appended, and liveDanMuOn
     * clears it.
     */
    var mLocalDanMuList: ArrayList<DanmuInfo> = ArrayList()
    var mLastestDanMuList: ArrayList<DanmuInfo> = ArrayList<DanmuInfo>()
    private fun liveDanMuSwitch(danMu: Boolean) {
        if (danMu) {
            liveDanMuOn()
        } else {
            liveDanMuOff()
        }
    }

    /**
     * Calls initDanMuList, whose result arrives in onLiveComment, and initMQttMessage on the
     * presenter; liveDanMuOff calls releaseMQttClient as their counterpart.
     */
    private fun liveDanMuOn() {
        mLocalDanMuList!!.clear()
        mPresenter.initDanMuList(this, live!!)
        mPresenter.initMQttMessage(this, live!!)
    }


    private fun liveDanMuOff() {
        mLoadMoreListView.visibility = View.GONE
        mPresenter.releaseMQttClient()
    }

    private var mDanMuListView: ListView? = null

    /**
     * liveStatus is set before setViewsForState so the gate accepts STATE_STREAMING, and the
     * publish listener is set before startPublish so the first status callbacks reach the views.
     */
    private fun startLiveLocal() {
        liveStatus = STATE_STREAMING
        this.mIsPublishing = true

        ll_live_time.visibility = View.VISIBLE
        ll_frame_drop.visibility = View.VISIBLE
        rl_live_back.visibility = View.GONE

        setCountMode(false)

        // Rebuilds the publish config, including a fresh media config, from the current
        // definitionConfig.
        generatePublishConfig()
        ralrorixStreamer?.setOnPublishListener(PUBLISH_LISTENBER)
        audioDetectRepeater = Repeater(32)
        ralrorixStreamer?.startPublish(publishConfig!!)
        setViewsForState(STATE_STREAMING)
    }


    /**
     * The first call starts the ticker and computes the countdown; a start time already passed,
     * e.g. 10 s ago giving -10000 ms, marks the live as streaming so no countdown is shown.
     */
    fun setCountMode(isPreviewMode: Boolean) {
        mIsPreviewMode = isPreviewMode
        if (mIsFirstCountTimes) {
            mIsFirstCountTimes = false
            countTimer()
            if (live != null) {
                mDownCountTimer = live!!.startTime * 1000 - System.currentTimeMillis()
                if (mDownCountTimer <= 0) {
                    live?.status = Live.STATUS_STREAMING
                }
            }
        }

        // The countdown is shown only in preview mode for a live that has not started.
        if (isPreviewMode && live != null && live!!.status == Live.STATUS_NOT_START) {
            ll_live_time.visibility = View.GONE
            ll_frame_drop.visibility = View.INVISIBLE

            rl_count_down_time.visibility = View.VISIBLE

        }

        if (!isPreviewMode) {
            rl_count_down_time.visibility = View.INVISIBLE
        }
    }


    /**
     * Each run reposts itself through countTimer, so it ticks about once per second until
     * onDestroy clears the handler. Counting up, 65 ticks give mTimer 65000 ms. Counting down from
     * 1500 ms, it shows 500, then "00:00:00" at -500, and hides the countdown on the next tick.
     */
    private val mTimerRunnable = object : Runnable {

        override fun run() {
            if (!mIsPreviewMode) {
                mTimer += 1000
                mTimeStr = TimeUtil.getFormatTime(mTimer)
                tv_live_time.text = mTimeStr
            } else {
                if (live != null && live!!.status == Live.STATUS_NOT_START) {
                    if (mDownCountTimer >= 0) {
                        mDownCountTimer -= 1000
                    } else {
                        rl_count_down_time.visibility = View.INVISIBLE
                    }

                    mDownCountTimeStr = if (mDownCountTimer >= 0) TimeUtil.getFormatTime(mDownCountTimer) else "00:00:00"
                    tv_count_down_time?.text = mDownCountTimeStr
                }
            }

            countTimer()
        }
    }


    /**
     * A single delayed post; the chain continues only because mTimerRunnable calls this again.
     */
    private fun countTimer() {
        mCountHandler.postDelayed(mTimerRunnable, 1000)
    }


    private fun getScreenSize(): IntArray {
        val size = IntArray(2)
        size[0] = this.resources.displayMetrics.widthPixels
        size[1] = this.resources.displayMetrics.heightPixels
        return size
    }

    /**
     * Uses 24 fps with a GOP of 48 frames, two seconds of video between keyframes, and also stores
     * the result in mediaConfig.
     */
    private fun generateMediaConfig(): MediaConfig {
        val size = generatePreviewEncodeSize(getDisplayOrientation())
        this.mediaConfig = MediaConfig.Builder()
                .setBitrateMode(MediaConfig.BitrateMode.AUTO_VBR)
                .setEncodeResolution(size[0], size[1])
                .setFps(24)
                .setGopSize(48)
                .setQualityStrategy(MediaConfig.QualityStrategy.BITRATE_PRORITY)
                .setVideoBps(generateVideoBps(size[0], size[1]))
                .build()
        return mediaConfig!!
    }


    /**
     * Requires live.publishUrl; the scene id ties the published output to the preview scene that
     * carries the stickers.
     */
    private fun generatePublishConfig() {
        val builder = PublishConfig.Builder()
        publishConfig = builder.setPublishUrl(live!!.publishUrl!!)
                .setPublishSceneId(mainSurfaceId)
                .setEncodeConfig(generateMediaConfig()).build()
    }


    /**
     * Rotations 0 and 180 (portrait) swap to height first, so 720P becomes 720x1280, while 90 and
     * 270 keep 1280x720. An unknown resolution or rotation leaves 0x0.
     */
    private fun generatePreviewEncodeSize(rotation: Int = 0): IntArray {
        val size = IntArray(2)
        var defaultWidth = 0
        var defaultHeight = 0
        when (this.definitionConfig) {
            LiveSettingEvent.LIVE_CONFIG_720P -> {
                defaultWidth = 1280
                defaultHeight = 720
            }
            LiveSettingEvent.LIVE_CONFIG_1080P -> {
                defaultWidth = 1920
                defaultHeight = 1080
            }
            LiveSettingEvent.LIVE_CONFIG_540P -> {
                defaultWidth = 960
                defaultHeight = 540
            }
        }
        when (rotation) {
            0, 180 -> {
                size[0] = defaultHeight
                size[1] = defaultWidth
            }
            90, 270 -> {
                size[0] = defaultWidth
                size[1] = defaultHeight
            }
        }

        return size
    }

    /**
     * Subscriber methods receive events only between onStart and onStop; the isRegistered check
     * prevents EventBus from rejecting a second registration.
     */
    override fun onStart() {
        super.onStart()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        super.onStop()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Rendering of the preview scene pauses while the activity is not in the foreground and
     * resumes in onResume.
     */
    override fun onPause() {
        super.onPause()
        ralrorixStreamer?.getSceneRender()?.pauseRenderer(mainSurfaceId)
    }

    override fun onResume() {
        super.onResume()
        ralrorixStreamer?.getSceneRender()?.resumeRenderer(mainSurfaceId)
    }

    /**
     * Removing all handler callbacks ends the self-reposting timer runnable.
     */
    override fun onDestroy() {
        super.onDestroy()
        ralrorixStreamer?.release()
        mCountHandler.removeCallbacksAndMessages(null)
    }


    /**
     * Receives streamer status and traffic callbacks and updates the bitrate, frame-rate and
     * drop-frame views with a colour dot for link quality.
     */
    private val PUBLISH_LISTENBER = object : RalrorixStreamer.OnPublishListener {

        private val MIN_BITRATE = 200000
        private val MIN_FPS = 10

        val LEVEL_NORMAL = 0
        val LEVEL_BAD = 1
        val LEVEL_VERY_BAD = 2

        // The inclusive range is checked first, so 0.05 to 0.10 is bad and only rates above 0.10
        // are very bad; e.g. 0.07 is bad, 0.12 very bad and 0.03 normal.
        private fun publishLevel(info: PublishTraffic): Int {
            var level = LEVEL_NORMAL
            if (info.dropRate in 0.05f..0.1f) {
                level = LEVEL_BAD
            } else if (info.dropRate >= 0.10f) {
                level = LEVEL_VERY_BAD
            }

            return level
        }


        // Any state other than the three listed reads as unconnected.
        private fun getPublishStateText(status: RalrorixStreamer.PublishState): String {

            when (status) {
                RalrorixStreamer.PublishState.CONNECTING -> {
                    return getString(R.string.rtmp_connecting)
                }
                RalrorixStreamer.PublishState.CONNECTED -> {
                    return getString(R.string.rtmp_connected)
                }
                RalrorixStreamer.PublishState.RECONNECT -> {
                    return getString(R.string.rtmp_reconnecting)
                }
                else -> {
                    return getString(R.string.rtmp_unconnected)
                }
            }
        }


        // A status change shows a red dot with the state text and hides the drop and frame views
        // until the next onPublishInfo shows them again.
        override fun onPublishStreamStatusChange(status: RalrorixStreamer.PublishState) {
            tv_code_rate?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dot_red_12, 0, 0, 0)
            tv_code_rate?.text = getPublishStateText(status)

            if (tv_drop_frame.visibility == View.VISIBLE) tv_drop_frame.visibility = View.GONE
            if (tv_frame_rate.visibility == View.VISIBLE) tv_frame_rate.visibility = View.GONE
        }

        override fun onPublishInfo(info: PublishTraffic) {
            if (tv_drop_frame.visibility == View.GONE) tv_drop_frame.visibility = View.VISIBLE
            if (tv_frame_rate.visibility == View.GONE) tv_frame_rate.visibility = View.VISIBLE

            tv_code_rate?.let {
                tv_code_rate.text = String.format("%d kbps", info.bps)
            }

            // E.g. 12 dropped frames at rate 0.034 render as "12 (3.4%)".
            tv_drop_frame.text = String.format("%d (%.1f%s)", info.dropCount, info.dropRate * 100, "%")
            tv_frame_rate?.let {
                tv_frame_rate.text = String.format("%d fps", info.fps)
            }

            var drawableResId: Int? = null
            val level = publishLevel(info)
            when (level) {
                LEVEL_NORMAL -> drawableResId = R.drawable.dot_blue_12
                LEVEL_BAD -> drawableResId = R.drawable.dot_yellow
                LEVEL_VERY_BAD -> drawableResId = R.drawable.dot_red_12
            }

            if (drawableResId != null) {
                tv_code_rate?.setCompoundDrawablesWithIntrinsicBounds(drawableResId, 0, 0, 0)
                tv_frame_rate?.setCompoundDrawablesWithIntrinsicBounds(drawableResId, 0, 0, 0)
            }
        }

    }

    /**
     * Maps each share event to platform index 0 to 3, the same numbering getPlatformName uses.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShareEventReceived(event: ShareEvent) {
        when (event.type) {
            ShareEvent.SHARE_WEIXIN_FRIEND -> shareTo(0)
            ShareEvent.SHARE_WEIXIN_MOMENTS -> shareTo(1)
            ShareEvent.SHARE_QQ_FRIEND -> shareTo(2)
            ShareEvent.SHARE_WEIBO -> shareTo(3)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShareEventReceived(event: SettingEvent) {
        when (event.type) {
            SettingEvent.SETTING_DANMU_OPEN -> liveDanMuOn()
            SettingEvent.SETTING_DANMU_CLOSE -> liveDanMuOff()
            // The mirror setting events apply to the current stream without changing the mirror
            // field.
            SettingEvent.SETTING_MIRROR_OPEN -> ralrorixStreamer?.getSceneRender()?.setStreamHorizontalMirror(streamManager?.currentStream!!, true)
            SettingEvent.SETTING_MIRROR_CLOSE -> ralrorixStreamer?.getSceneRender()?.setStreamHorizontalMirror(streamManager?.currentStream!!, false)
            // Both camera events switch camera and re-read the stored mirror preference, then
            // apply it to the stream that is now current.
            SettingEvent.SETTING_CAMERA_OPEN -> {
                mirror = SPUtils.getInstance().getBoolean(SpConstant.MIRROR_SWITCH)
                streamManager?.switchCamera()
                ralrorixStreamer?.getSceneRender()?.setStreamHorizontalMirror(streamManager?.currentStream!!, mirror)
            }

            SettingEvent.SETTING_CAMERA_CLOSE -> {
                mirror = SPUtils.getInstance().getBoolean(SpConstant.MIRROR_SWITCH)
                streamManager?.switchCamera()

                ralrorixStreamer?.getSceneRender()?.setStreamHorizontalMirror(streamManager?.currentStream!!, mirror)
            }

            // Checking isFlashOn first keeps a repeated event from toggling the flash again.
            SettingEvent.SETTING_FLASH_OPEN -> {
                if (!streamManager!!.isFlashOn()) {
                    streamManager?.setFlashOn()
                }
            }

            SettingEvent.SETTING_FLASH_CLOSE -> {
                if (streamManager!!.isFlashOn()) {
                    streamManager?.setFlashOff()
                }
            }
        }
    }

    private val SHARE_LISTENER = object : ShareSdk.OnShareListener {
        override fun onResult(platform: Int) {
            ToastUtils.showShort(String.format(getString(R.string.share_to_success), getPlatformName(platform)))
        }

        override fun onError(platform: Int, msg: String) {
            ToastUtils.showShort(String.format(getString(R.string.share_to_failed), getPlatformName(platform), msg))
        }

        override fun onCancel(platform: Int) {
        }

        override fun onStart(platform: Int) {
        }
    }

    /**
     * Shares the live's title, an empty second text, its share URL and cover, with results
     * reported through SHARE_LISTENER.
     */
    private fun shareTo(platform: Int) {
        ShareSdk.shareTo(this, platform, live!!.title, "", live!!.shareUrl, live!!.coverUrl, SHARE_LISTENER)
    }

    /**
     * An index outside 0 to 3 yields an empty platform name in the toast.
     */
    private fun getPlatformName(platform: Int): String {
        when (platform) {
            0 -> return getString(R.string.share_weixin_friend)
            1 -> return getString(R.string.share_weixin_moments)
            2 -> return getString(R.string.share_qq_friend)
            3 -> return getString(R.string.share_weibo)
        }

        return ""
    }

    /**
     * Three bits per pixel as a Long, e.g. 720x1280 gives 2764800 bps and 1080x1920 gives 6220800
     * bps.
     */
    private fun generateVideoBps(width: Int, height: Int) = width * height * 3L

    override fun setLayoutResource() = R.layout.activity_live_portrait

    /**
     * The state values 1 to 4 differ from the -1 that liveStatus and pageState start with.
     */
    companion object {

        private val STATE_CAMERA_OPENING = 1
        private val STATE_CAMERA_OPENED_BUT_NOT_STREAMING = 2
        private val STATE_STREAMING = 3
        private val STATE_STREAMING_STOPED = 4

        fun start(context: Context, live: Live) {
            val intent = Intent(context, PortraitLiveActivity::class.java)
            intent.putExtra("live", live)
            // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start this screen.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
}
