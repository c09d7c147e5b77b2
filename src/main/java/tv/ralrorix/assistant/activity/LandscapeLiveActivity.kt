/*
 * Drives a landscape live-broadcast screen. It builds a camera preview and encoder through
 * RalrorixStreamer and StreamManager, starts and stops publishing to the live's publish URL, and
 * shows traffic, volume, elapsed time or a countdown to the scheduled start, along with a
 * scrolling comment list. Server calls go through LivePresenter, which is created with this
 * activity as its LiveView. Settings, watermarks and share choices arrive as EventBus events that
 * are handled on the main thread. init must run initStreamer, initData, initView and initAction in
 * that order, because the later steps use the streamer, the stream manager and the live that the
 * earlier steps set up. liveStatus, pageState and mIsPublishing together track whether publishing
 * is active and decide which UI changes apply.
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.ralrorix.share.ShareSdk
import com.ralrorix.stream.L
import com.ralrorix.stream.PublishConfig
import com.ralrorix.stream.RalrorixConfig
import com.ralrorix.stream.RalrorixStreamer
import com.ralrorix.stream.cameraProxy
import com.ralrorix.stream.sceneRender
import com.ralrorix.stream.control.RalrorixStreamProxy
import com.ralrorix.stream.model.MediaConfig
import com.ralrorix.stream.model.PublishTraffic
import kotlinx.android.synthetic.main.activity_live_landscape.*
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
import tv.ralrorix.assistant.dialog.LiveShareDialog
import tv.ralrorix.assistant.model.SettingEvent
import tv.ralrorix.assistant.model.ShareEvent
import tv.ralrorix.assistant.presenter.LivePresenter
import tv.ralrorix.assistant.report.DevicesRunWorker
import tv.ralrorix.assistant.utils.DialogUtil
import tv.ralrorix.assistant.utils.Repeater
import tv.ralrorix.assistant.utils.TimeUtil
import tv.ralrorix.assistant.utils.UiUtil
import tv.ralrorix.assistant.view.LiveView
import tv.ralrorix.assistant.widget.VisualizerView
import tv.ralrorix.assistant.widget.pulltoloadmorelistview.PullToLoadMoreListView
import tv.ralrorix.lib.common.SpConstant
import tv.ralrorix.lib.entities.event.WaterMarkEvent
import tv.ralrorix.lib.entities.model.Live
import tv.ralrorix.lib.entities.model.LiveComment
import tv.ralrorix.lib.entities.model.Sticker
import tv.ralrorix.lib.entities.model.danmu.DanmuInfo
import tv.ralrorix.lib.event.LiveSettingEvent
import java.util.ArrayList

/**
 * Implements LiveView so the presenter built in initPresenter has this activity to report to.
 * Views such as preview_view and sticker_view come from the synthetic activity_live_landscape
 * import.
 */
class LandscapeLiveActivity : BaseMvpActivity<LivePresenter>(), LiveView {
    internal var streamManager: StreamManager? = null
    /**
     * Created in initStreamer and set to null by quit after release. Outside initStreamer, every
     * use goes through ?. or a null check.
     */
    private var ralrorixStreamer: RalrorixStreamer? = null

    /**
     * Holds the last encoder config built by generateMediaConfig, which is rebuilt each time a
     * publish config is generated.
     */
    private var mediaConfig: MediaConfig? = null
    /**
     * Built in startLiveLocal just before startPublish, from the publish URL, the main surface as
     * scene and a fresh media config.
     */
    private var publishConfig: PublishConfig? = null

    /**
     * Places stickers on the main surface and reports touches that miss them; those touches drive
     * tap-to-focus.
     */
    private var overlayManager: OverlayManager? = null

    /**
     * 摄像头对焦
     */
    private var autoFocusControl: AutoFocusControl? = null
    /**
     * The selected resolution preset. It starts at 720P, changes only in LiveSettingEventRecieved,
     * and is read by generatePreviewEncodeSize and liveResolutionRate.
     */
    private var definitionConfig = LiveSettingEvent.LIVE_CONFIG_720P
    private var beautyClick: Int = 0
    /**
     * True from startLiveLocal until stopLive. While it is true, the resolution dialog is refused
     * and the switch button stops publishing instead of starting it.
     */
    private var mIsPublishing: Boolean = false
    private var mirror: Boolean = false

    /**
     * Id returned by addRenderSurface for preview_view, and -1 until initStreamer runs. It also
     * serves as the publish scene id, the sticker target and the renderer to pause and resume.
     */
    private var mainSurfaceId = -1
    /**
     * Supplied through the "live" extra that start() puts in the intent. Its id, lsId, publishUrl,
     * shareUrl and startTime feed the presenter calls, publishing, sharing and the countdown.
     */
    internal var live: Live? = null
    private var danMu: Boolean = false
    /**
     * True while not publishing. It selects whether the timer runnable counts elapsed live time or
     * counts down to the scheduled start.
     */
    private var mIsPreviewMode: Boolean = false
    private var mTimeStr: String? = null
    /**
     * Elapsed publishing time in milliseconds, advanced by 1000 per tick. It is not reset when
     * publishing stops, so a restart continues from the old value.
     */
    private var mTimer: Long = 0
    private var mListViewScrollState: Int = 0
    /**
     * Milliseconds until the scheduled start, computed as startTime * 1000 minus the current time.
     * It goes negative once the start time has passed.
     */
    private var mDownCountTimer = 0L
    private var mDownCountTimeStr: String? = null
    /**
     * Lets setCountMode start the one-second timer chain only once. Each countTimer call from
     * outside the runnable starts another self-reposting chain, so a second start would make the
     * clock tick twice per second.
     */
    private var mIsFirstCountTimes = true
    /**
     * Created while the activity is constructed on the main thread, so the timer runnable runs
     * there and may touch views. onDestroy clears it.
     */
    private var mCountHandler = Handler()
    /**
     * Target streaming state, set by startLiveLocal and stopLive and -1 until either runs.
     * setViewsForState applies only a state equal to this one, or any state while it is still -1.
     */
    private var liveStatus = -1
    /**
     * The state last applied by setViewsForState. STATE_STREAMING here is what lets stopLive stop
     * the publisher and what makes startLive return early.
     */
    private var pageState = -1
    /**
     * Created with 32 in startLiveLocal before the volume listener is attached. VOICE_CHANGE uses
     * it only while pageState is STATE_STREAMING.
     */
    private var audioDetectRepeater: Repeater? = null
    private var mDanMuListView: ListView? = null
    /**
     * Comments from the last onLiveComment batch. After that call it is the same list object as
     * mLastestDanMuList.
     */
    internal var mDanMuArrayList = ArrayList<DanmuInfo>()
    internal var mDanMuPage = 1
    internal var mDanMuTotalCount: String? = null
    /**
     * The filtered, reversed batch from the most recent onLiveComment. It is cleared at the start
     * of every such call.
     */
    internal var mLastestDanMuList = ArrayList<DanmuInfo>()
    /**
     * Everything the adapter shows: fetched batches are inserted at the front and real-time
     * comments are appended at the end. liveDanMuOn clears it before reloading.
     */
    internal var mLocalDanMuList = ArrayList<DanmuInfo>()
    /**
     * Counts real-time comments that arrived while the user was scrolled away from the bottom. It
     * feeds the jump-to-bottom tip and resets to 0 once the list returns to the bottom.
     */
    private var realDanmuCounter = 0
    internal var danMuListAdapter: DanMuListAdapter? = null

    /**
     * Runs once per second and reposts itself through countTimer, so it keeps running until
     * onDestroy clears the handler. When publishing, it adds 1000 ms and shows the elapsed time.
     * In preview with a not-started live it counts down: from 1500 ms it shows 500, then 00:00:00
     * at -500, and the next tick hides the countdown.
     */
    private val mTimerRunnable = object : Runnable {
        override fun run() {
            if (!mIsPreviewMode) {
                mTimer += 1000
                mTimeStr = TimeUtil.getFormatTime(mTimer)
                findViewById<TextView>(R.id.tv_live_time).text = mTimeStr
            } else {
                // Once the live's status is no longer STATUS_NOT_START, the preview ticks change
                // nothing on screen. That happens after onLiveStartNow, or when setCountMode finds
                // the start time has passed.
                if (live != null && live!!.status == Live.STATUS_NOT_START) {
                    if (mDownCountTimer >= 0) {
                        mDownCountTimer -= 1000
                    } else {
                        findViewById<RelativeLayout>(R.id.rl_count_down_time).visibility = View.INVISIBLE
                    }
                    mDownCountTimeStr = if (mDownCountTimer >= 0) {
                        TimeUtil.getFormatTime(mDownCountTimer)
                    } else {
                        "00:00:00"
                    }
                    findViewById<TextView>(R.id.tv_count_down_time)?.text = mDownCountTimeStr
                }
            }
            // Reposting after the work keeps one tick per second per chain. Without this line the
            // clock would stop after the first tick.
            countTimer()
        }
    }
    /**
     * Attached in startLiveLocal and detached in stopLive. The visualizer gets the volume divided
     * by 2.5 and truncated, so 100 becomes 40 and 4 becomes 1. The silence check runs only while
     * the page is streaming.
     */
    private val VOICE_CHANGE = object : StreamManager.OnVolumeChangeListener {
        override fun onVolumeChange(volume: Int) {
            if (pageState == STATE_STREAMING) {
                // reach receives whether this sample is silent, and when it returns true a long
                // toast reports an audio error. The repeater is created before this listener is
                // attached, so it exists here.
                if (audioDetectRepeater!!.reach(volume == 0)) {
                    val audioKO = getString(R.string.state_audio_error)
                    if (audioKO != null) {
                        ToastUtils.showLong(audioKO)
                    }
                }
            }
            findViewById<VisualizerView>(R.id.voiceView)?.receive((volume / 2.5f).toInt())
        }
    }

    /**
     * Publisher callbacks, set in startLiveLocal and cleared in stopLive. A status change replaces
     * the bitrate text with a connection state and hides the fps and drop labels. A traffic report
     * brings those labels back with numbers and a dot coloured by drop rate.
     */
    private val PUBLISH_LISTENBER = object : RalrorixStreamer.OnPublishListener {
        val LEVEL_NORMAL = 0
        private val MIN_BITRATE = 200000
        private val MIN_FPS = 10
        val LEVEL_BAD = 1
        val LEVEL_VERY_BAD = 2

        // Maps the drop rate to a level. The first range is closed, so exactly 0.1 counts as
        // LEVEL_BAD: 0.03 gives NORMAL, 0.05 gives BAD, 0.1 gives BAD and 0.12 gives VERY_BAD.
        private fun publishLevel(info: PublishTraffic): Int {
            var level = LEVEL_NORMAL
            if (info.dropRate in 0.05f..0.1f) { //丢包率5%--10%
                level = LEVEL_BAD
            } else if (info.dropRate >= 0.1f) { //丢包率10%以上
                level = LEVEL_VERY_BAD
            }
            return level
        }

        // Any PublishState other than the three listed shows the unconnected text.
        private fun getPublishStateText(status: RalrorixStreamer.PublishState): String {
            return when (status) {
                RalrorixStreamer.PublishState.CONNECTING -> getString(R.string.rtmp_connecting)
                RalrorixStreamer.PublishState.CONNECTED -> getString(R.string.rtmp_connected)
                RalrorixStreamer.PublishState.RECONNECT -> getString(R.string.rtmp_reconnecting)
                else -> getString(R.string.rtmp_unconnected)
            }
        }

        override fun onPublishStreamStatusChange(status: RalrorixStreamer.PublishState) {
            // A connection change always shows a red dot until the next traffic report recolours
            // it.
            findViewById<TextView>(R.id.tv_code_rate)?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dot_red_12, 0, 0, 0)
            findViewById<TextView>(R.id.tv_code_rate)?.text = getPublishStateText(status)

            if (findViewById<TextView>(R.id.tv_drop_frame).visibility == View.VISIBLE) {
                findViewById<TextView>(R.id.tv_drop_frame).visibility = View.GONE
            }
            if (findViewById<TextView>(R.id.tv_frame_rate).visibility == View.VISIBLE) {
                findViewById<TextView>(R.id.tv_frame_rate).visibility = View.GONE
            }

        }

        // The drop label shows the count and the rate with one decimal, so 12 drops at 0.073 gives
        // "12 (7.3%)". bps is printed unchanged before "kbps".
        override fun onPublishInfo(info: PublishTraffic) {
            if (findViewById<TextView>(R.id.tv_drop_frame).visibility == View.GONE) {
                findViewById<TextView>(R.id.tv_drop_frame).visibility = View.VISIBLE
            }
            if (findViewById<TextView>(R.id.tv_frame_rate).visibility == View.GONE) {
                findViewById<TextView>(R.id.tv_frame_rate).visibility = View.VISIBLE
            }
            findViewById<TextView>(R.id.tv_code_rate)?.text = String.format("%d kbps", info.bps)
            findViewById<TextView>(R.id.tv_drop_frame).text = String.format("%d (%.1f%s)", info.dropCount, info.dropRate * 100, "%")
            findViewById<TextView>(R.id.tv_frame_rate)?.text = String.format("%d fps", info.fps)

            var drawableId: Int? = null

            // A 3% drop rate gives blue, 7% gives yellow and 15% gives red. The same colour goes
            // on both the bitrate and fps labels.
            var level_current: Int = publishLevel(info)
            if (level_current == LEVEL_NORMAL) {
                drawableId = R.drawable.dot_blue_12
            } else if (level_current == LEVEL_BAD) {
                drawableId = R.drawable.dot_yellow
            } else if (level_current == LEVEL_VERY_BAD) {
                drawableId = R.drawable.dot_red_12
            }
            if (null != drawableId) {
                findViewById<TextView>(R.id.tv_code_rate)?.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0)
                findViewById<TextView>(R.id.tv_frame_rate)?.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0)
            }
        }
    }
    /**
     * Passed to ShareSdk.shareTo. The platform code it receives is the 0 to 3 value from shareTo,
     * which getPlatformName turns back into a name. Start and cancel are ignored; error and
     * success show short toasts.
     */
    private val SHARE_LISTENER = object : ShareSdk.OnShareListener {

        override fun onStart(platform: Int) {
        }


        override fun onError(platform: Int, msg: String) {
            val share_failed = getString(R.string.share_to_failed)
            ToastUtils.showShort(String.format(share_failed, getPlatformName(platform), msg))
        }

        override fun onCancel(platform: Int) {
        }

        override fun onResult(platform: Int) {
            val share_success = getString(R.string.share_to_success)
            ToastUtils.showShort(String.format(share_success, getPlatformName(platform)))
        }
    }

    override fun setLayoutResource(): Int {
        return R.layout.activity_live_landscape
    }

    override fun initPresenter(): LivePresenter {
        return LivePresenter(this)
    }

    /**
     * Keeps the screen on for the whole activity and goes full screen before the streamer is
     * built. The order matters: initStreamer creates the streamManager that initAction uses, and
     * initData loads live before setCountMode reads it at the end of initAction.
     */
    override fun init(savedInstanceState: Bundle?) {
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setFullScreenShow(BaseActivity.FullScreenMode.FULLSCREEN)
        initStreamer()
        initData()
        initView()
        initAction()
    }

    /**
     * On an exception it shows a toast, calls finish and returns from initData only, so init still
     * continues with initView and initAction.
     */
    private fun initData() {
        try {
            live = intent.getParcelableExtra("live")
        } catch (e: Exception) {
            ToastUtils.showLong("直播间异常 请重新进入")
            finish()
            return
        }

        // The mirror and comment switches both come from stored preferences. liveDanMuSwitch
        // applies the comment setting right away, so live and mPresenter must already be set.
        mPresenter!!.initDanMuStatus()
        mirror = SPUtils.getInstance().getBoolean(SpConstant.MIRROR_SWITCH)
        danMu = SPUtils.getInstance().getBoolean(SpConstant.DANMU_SWITCH)
        liveDanMuSwitch(danMu!!)

    }

    /**
     * Builds the streamer with isUseLandscape on and the other builder flags off, using the
     * encoder config of the default 720P preset. initStreamer returns the filters that
     * StreamManager needs, and preview_view becomes the main render surface.
     */
    private fun initStreamer() {
        ralrorixStreamer = RalrorixStreamProxy()
        var config = RalrorixConfig.Builder()
                .isAllowAutoStreamOpen(false)
                .isUseLandscape(true)
                .isUseVTCamera(false)
                .isRalrorixBox(false)
                .isUseHotplugCheck(false)
                .isUseSystemUsbLibrary(false)
                .build()
        var filters = ralrorixStreamer?.initStreamer(this, generateMediaConfig(), config)

        // OverlayManager and addRenderSurface both need the streamer created above. The surface id
        // must exist before StreamManager is built, because StreamManager takes it.
        overlayManager = OverlayManager(sticker_view, ralrorixStreamer!!)
        mainSurfaceId = ralrorixStreamer!!.addRenderSurface(preview_view)
        streamManager = StreamManager(ralrorixStreamer!!, mainSurfaceId, filters!!)
        streamManager?.setDisplayRotation(displayOrientation)

        var cameraFocusArea: View = camera_focus_area
        autoFocusControl = AutoFocusControl(cameraFocusArea, preview_view, ralrorixStreamer!!.cameraProxy)
        // A touch that misses every sticker triggers autofocus with the current stream and the
        // touch event.
        overlayManager?.setOnTouchOutsideListener(object : OverlayManager.OnTouchOutside {
            override fun onTouchOutside(e: MotionEvent) {
                autoFocusControl?.autoFocus(streamManager!!.currentStream, e)
            }
        })
        val screens = screenSize
        // Opens the back camera at the display size in pixels and sets it as the preview stream,
        // so a session starts on the back camera.
        streamManager!!.openBackCamera(screens[0], screens[1])
        streamManager!!.setPreviewStream(StreamManager.CAMERA_BACK)
    }

    /**
     * Converts the display rotation constant to degrees, so ROTATION_90 gives 90; any other value
     * stays 0. The result sets the stream manager's rotation and the orientation of the encode
     * size.
     */
    private val displayOrientation: Int
        get() {
            var displayOrientation = 0
            when (windowManager.defaultDisplay.rotation) {
                Surface.ROTATION_0 -> displayOrientation = 0
                Surface.ROTATION_90 -> displayOrientation = 90
                Surface.ROTATION_180 -> displayOrientation = 180
                Surface.ROTATION_270 -> displayOrientation = 270
            }

            return displayOrientation
        }


    /**
     * Attaches a fresh DanMuListAdapter to the list inside mLoadMoreListView and sets the starting
     * icon states from the stored switches. Flash always starts inactive, matching the setFlashOff
     * call in initAction.
     */
    private fun initView() {
        mDanMuListView = mLoadMoreListView.listView
        danMuListAdapter = DanMuListAdapter()
        mDanMuListView!!.setDivider(null)
        mDanMuListView!!.adapter = danMuListAdapter

        findViewById<TextView>(R.id.tv_later_start).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                if (UiUtil.isFastDoubleClick()) {
                    return
                }
                showDelayDialog()
            }
        })
        findViewById<TextView>(R.id.tv_start_now).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                if (UiUtil.isFastDoubleClick()) {
                    return
                }
                showStartNowDialog()
            }
        })
        findViewById<RelativeLayout>(R.id.rl_live_back).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                if (UiUtil.isFastDoubleClick()) {
                    return
                }
                // quit stops publishing and releases the streamer before onBackPressed closes the
                // screen.
                quit()
                onBackPressed()
            }
        })

        findViewById<ImageView>(R.id.iv_live_danmu).isActivated = danMu
        findViewById<ImageView>(R.id.iv_live_mirror).isActivated = mirror
        findViewById<ImageView>(R.id.iv_flash).isActivated = false
    }

    /**
     * stopLive runs first, while the streamer still exists, so it can stop publishing. The
     * streamer is then released and nulled, which the later ?. calls, including the one in
     * onDestroy, rely on.
     */
    private fun quit() {
        L.d("RELEASE_LEAK", "live   quit   release--------   ")
        stopLive()
        if (ralrorixStreamer != null) {
            ralrorixStreamer!!.release()
            ralrorixStreamer = null
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * Hooks up the live screen's controls and ends with the first call to setCountMode(true),
     * which starts the one-second timer and computes the countdown from live.
     */
    private fun initAction() {
        findViewById<TextView>(R.id.tv_later_start).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                if (UiUtil.isFastDoubleClick()) {
                    return
                }
                showDelayDialog()
            }
        })
        findViewById<TextView>(R.id.tv_start_now).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                if (UiUtil.isFastDoubleClick()) {
                    return
                }
                showStartNowDialog()
            }
        })
        findViewById<ImageView>(R.id.iv_live_back).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                if (UiUtil.isFastDoubleClick()) {
                    return
                }
                quit()
                onBackPressed()
            }
        })
        // The switch button starts or stops publishing depending on mIsPublishing.
        rl_live_switch.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                if (UiUtil.isFastDoubleClick()) {
                    return
                }
                liveSwitchLogic()
            }
        })
        findViewById<ImageView>(R.id.iv_share).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                if (UiUtil.isFastDoubleClick()) {
                    return
                }
                shareLogic()
            }
        })
        findViewById<ImageView>(R.id.iv_resolution_ratio)!!.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                if (UiUtil.isFastDoubleClick()) {
                    return
                }
                resolutionLogic()
            }
        })

        ib_live_layers.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (UiUtil.isFastDoubleClick()) {
                    return
                }
                var chooseOverlayDialog = ChooseOverlayDialog.get()
                chooseOverlayDialog.show(supportFragmentManager)
            }
        })


        iv_switch_camera.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (UiUtil.isFastDoubleClick()) {
                    return
                }
                // Mirroring is applied per stream, so after a camera switch it is re-applied to
                // the new current stream with the current mirror flag.
                streamManager?.switchCamera()
                ralrorixStreamer?.sceneRender?.setStreamHorizontalMirror(streamManager?.currentStream!!, mirror)
            }
        })

        // Flash taps skip the fast-click check. The icon follows isFlashOn as read after the call,
        // not the requested state.
        iv_flash.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (streamManager!!.isFlashOn) {
                    streamManager?.setFlashOff()
                } else {
                    streamManager?.setFlashOn()
                }
                v.isActivated = streamManager!!.isFlashOn
            }
        })

        // Forces the flash off at startup so the stream matches the inactive flash icon set in
        // initView.
        streamManager?.setFlashOff()

        ib_live_beauty.setOnClickListener(BeautyClickListener)

        // The mirror toggle changes the live stream at once but is not written back to
        // SpConstant.MIRROR_SWITCH here.
        iv_live_mirror.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (UiUtil.isFastDoubleClick()) {
                    return
                }
                mirror = !mirror
                v.isActivated = mirror
                if (ralrorixStreamer != null) {
                    ralrorixStreamer!!.sceneRender?.setStreamHorizontalMirror(streamManager?.currentStream!!, mirror)
                }
            }
        })

        iv_live_danmu.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (UiUtil.isFastDoubleClick()) {
                    return
                }
                // Toggles the in-memory flag and the icon; liveDanMuSwitch then persists the new
                // value and loads or hides the comments.
                danMu = !danMu!!
                v.isActivated = danMu
                liveDanMuSwitch(danMu!!)
            }
        })

        mLoadMoreListView.setOnRefreshListener(RefreshListener(this))

        // Jumping to the bottom clears the pending count of unseen real-time comments.
        tv_landscape_goto_list_bottom.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                realDanmuCounter = 0
                tv_landscape_goto_list_bottom.visibility = View.GONE
                mDanMuListView!!.setSelection(mDanMuListView!!.count - 1)
            }
        })

        // Keeps the jump-to-bottom tip in step with the scroll position. The tip appears only
        // while unseen comments are pending and the last visible row is above the end.
        mDanMuListView?.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
                mListViewScrollState = scrollState
            }

            override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                val lastVisibleItem = view?.lastVisiblePosition
                val mLocalDanMuListSize = mLocalDanMuList.size
                // Take 10 local comments with 3 pending. Last visible row 5 shows the tip with 3.
                // Row 8 is one short of the end, so the list scrolls the rest of the way and the
                // count resets. Row 9 hides the tip.
                if (lastVisibleItem!! < mLocalDanMuListSize - 1 && realDanmuCounter > 0) {
                    tv_landscape_goto_list_bottom.visibility = View.VISIBLE
                    tv_landscape_goto_list_bottom.text = String.format(resources.getString(R.string.setting_danmu_news_tips), realDanmuCounter.toString() + "")
                    if (lastVisibleItem + 1 == mLocalDanMuListSize - 1) {
                        tv_landscape_goto_list_bottom.visibility = View.GONE
                        mDanMuListView!!.smoothScrollToPosition(mLocalDanMuListSize - 1)
                        realDanmuCounter = 0
                    }
                } else {
                    tv_landscape_goto_list_bottom.visibility = View.GONE
                }
                Log.d("wkm-scrollState", "  lastVisibleItem=$lastVisibleItem     mLocalDanMuListSize=$mLocalDanMuListSize" +
                        "     visibleItemCount=$visibleItemCount      totalItemCount$totalItemCount")
            }
        })

        // This is the first call of setCountMode: it starts the timer chain and, for a not-started
        // live, shows the countdown.
        setCountMode(true)
    }

    /**
     * Opens the resolution dialog with the current preset in its "config" argument, and refuses
     * with a toast while publishing. A chosen preset takes effect through LiveSettingEventRecieved
     * and is used the next time a publish config is built.
     */
    private fun resolutionLogic() {
        if (!mIsPublishing) {
            val extras = Bundle()
            extras.putInt("config", definitionConfig)
            val liveSettingDialog = LiveSettingDialog.get()
            liveSettingDialog.arguments = extras
            liveSettingDialog.show(supportFragmentManager)
        } else {
            ToastUtils.showShort(resources.getString(R.string.toast_forbid_resolution))
        }
    }

    /**
     * Sharing needs both live and its shareUrl; otherwise the tap does nothing.
     */
    private fun shareLogic() {
        if (live != null && live!!.shareUrl != null) {
            val shareDialog = LiveShareDialog.get(live!!.shareUrl!!)
            shareDialog.show(supportFragmentManager)
        }
    }

    /**
     * Adds each received image as a sticker on the main surface. All but the last get
     * STATUS_COMPLETED and the last gets STATUS_PUBLISHING, so three images give completed,
     * completed, publishing. The URL comes from imageFiles for local images and from
     * mWatermarkList otherwise, at the same index, so that list must be at least as long as
     * images.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun waterMarkEventRecieved(event: WaterMarkEvent) {
        if (event.type == WaterMarkEvent.WATER_MARK_TO_CAMERA) {
            for (i in event.images.indices) {
                var status = Sticker.STATUS_COMPLETED
                if (i == event.images.size - 1) {
                    status = Sticker.STATUS_PUBLISHING
                }

                var url: String
                if (event.isFromLocal) {
                    url = event.imageFiles[i].originalUrl!!
                } else {
                    url = event.mWatermarkList[i].originalUrl!!
                }
                overlayManager?.addSticker(mainSurfaceId, event.images[i], url, status)
            }
        } else if (event.type == WaterMarkEvent.WATER_MARK_CANCEL_ADD) {

        }
    }

    /**
     * Records the chosen preset and shows its normal-state icon; any other event type leaves
     * definitionConfig unchanged. The new preset is used the next time generateMediaConfig runs,
     * which is when publishing starts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun LiveSettingEventRecieved(event: LiveSettingEvent) {
        val type = event!!.type
        if (type == LiveSettingEvent.LIVE_CONFIG_540P) {
            definitionConfig = LiveSettingEvent.LIVE_CONFIG_540P
            findViewById<ImageView>(R.id.iv_resolution_ratio)!!.setImageDrawable(resources.getDrawable(R.mipmap.ic_resolution_ratio_normal_540))
        } else if (type == LiveSettingEvent.LIVE_CONFIG_720P) {
            definitionConfig = LiveSettingEvent.LIVE_CONFIG_720P
            findViewById<ImageView>(R.id.iv_resolution_ratio)!!.setImageDrawable(resources.getDrawable(R.mipmap.ic_resolution_ratio_normal_720))
        } else if (type == LiveSettingEvent.LIVE_CONFIG_1080P) {
            definitionConfig = LiveSettingEvent.LIVE_CONFIG_1080P
            findViewById<ImageView>(R.id.iv_resolution_ratio)!!.setImageDrawable(resources.getDrawable(R.mipmap.ic_resolution_ratio_normal_1080))
        }
    }

    /**
     * 直播分辨率码率切换
     * A.未推流 image图片显示当前分辨率
     * B.推流时 设置按钮置灰
     */
    private fun liveResolutionRate(publish: Boolean) {
        // Publishing shows the grey icon for the current preset and otherwise the normal one. A
        // preset outside 540P, 720P and 1080P leaves the icon as it is.
        if (publish) {
            if (definitionConfig == LiveSettingEvent.LIVE_CONFIG_540P) {
                findViewById<ImageView>(R.id.iv_resolution_ratio)!!.setImageDrawable(resources.getDrawable(R.mipmap.ic_resolution_ratio_gray_540))
            } else if (definitionConfig == LiveSettingEvent.LIVE_CONFIG_720P) {
                findViewById<ImageView>(R.id.iv_resolution_ratio)!!.setImageDrawable(resources.getDrawable(R.mipmap.ic_resolution_ratio_gray_720))
            } else if (definitionConfig == LiveSettingEvent.LIVE_CONFIG_1080P) {
                findViewById<ImageView>(R.id.iv_resolution_ratio)!!.setImageDrawable(resources.getDrawable(R.mipmap.ic_resolution_ratio_gray_1080))
            }
        } else {
            if (definitionConfig == LiveSettingEvent.LIVE_CONFIG_540P) {
                findViewById<ImageView>(R.id.iv_resolution_ratio)!!.setImageDrawable(resources.getDrawable(R.mipmap.ic_resolution_ratio_normal_540))
            } else if (definitionConfig == LiveSettingEvent.LIVE_CONFIG_720P) {
                findViewById<ImageView>(R.id.iv_resolution_ratio)!!.setImageDrawable(resources.getDrawable(R.mipmap.ic_resolution_ratio_normal_720))
            } else if (definitionConfig == LiveSettingEvent.LIVE_CONFIG_1080P) {
                findViewById<ImageView>(R.id.iv_resolution_ratio)!!.setImageDrawable(resources.getDrawable(R.mipmap.ic_resolution_ratio_normal_1080))
            }
        }
    }


    /**
     * Does nothing without a live id. Confirming reports the event and asks the presenter to start
     * the live now.
     */
    private fun showStartNowDialog() {
        if (live == null || live!!.id == null) {
            return
        }
        val buttons = DialogInterface.OnClickListener { dialog, which ->
            DevicesRunWorker.reportBuried("2", live!!.id!! + "", "ralrorix")
            mPresenter!!.startNow(applicationContext, live!!.id!!)
        }
        DialogUtil.showWithMessage(this, R.string.live_start_confirm, R.string.live_start_yes, buttons, R.string.live_start_no, null)
    }

    private fun showDelayDialog() {
        if (live == null || live!!.id == null) {
            return
        }
        // Confirming asks the presenter to delay the live, passing 15. onLiveDelayed recomputes
        // the countdown from any live it receives.
        val buttons = DialogInterface.OnClickListener { dialog, which -> mPresenter!!.delayLive(applicationContext, live!!.id!!, 15) }
        DialogUtil.showWithMessage(this, R.string.live_delay_confirm, R.string.live_delay_yes, buttons, R.string.live_delay_no, null)
    }

    /**
     * Starts publishing when it is off. When publishing, stopping goes through a confirmation
     * dialog unless the stored tip switch, which defaults to true, has been turned off.
     * StopLiveTipCheckedListener is attached to that dialog's checkbox.
     */
    private fun liveSwitchLogic() {
        L.d("STOP_LIVE", "liveSwitchLogic   " + mIsPublishing)
        if (mIsPublishing) {
            if (SPUtils.getInstance().getBoolean("tv.ralrorix.box.stoplive.tip.open", true)) {
                showStopLiveTip()
            } else {
                stopLive()
            }
        } else {
            startLive()
        }
    }

    private fun showStopLiveTip() {
        val buttons = DialogInterface.OnClickListener { dialog, which -> stopLive() }
        DialogUtil.show(this, R.string.sure_to_stop_live, initStopLiveTipView(),
                R.string.pause_switch_live_status, buttons,
                R.string.title_dialog_close, null, false)
    }

    private fun initStopLiveTipView(): View {
        val rootView = View.inflate(this, R.layout.green_toggle_tip, null)
        val noTip = rootView.findViewById<CheckBox>(R.id.green_tip_check)
        noTip.setOnCheckedChangeListener(StopLiveTipCheckedListener)
        return rootView
    }

    /**
     * Returns early if the page already shows streaming. Otherwise it reports the start and asks
     * the presenter to start the live by lsId; publishing itself begins only in startLiveLocal,
     * which onLiveStarted calls.
     */
    private fun startLive() {
        if (pageState == STATE_STREAMING) {
            return
        }
        DevicesRunWorker.reportBuried("2", live!!.id!! + "", "ralrorix")
        mPresenter!!.startLive(this, live!!.lsId!!)

    }

    /**
     * Resets the flag, the icons and preview mode unconditionally. It stops the publisher,
     * detaches the listeners and tells the presenter only if the page is streaming. liveStatus is
     * set to STATE_STREAMING_STOPED first so that setViewsForState accepts that state.
     */
    private fun stopLive() {
        mIsPublishing = false
        liveStatus = STATE_STREAMING_STOPED
        findViewById<ImageView>(R.id.iv_living).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_normal).visibility = View.VISIBLE
        setCountMode(true)
        if (pageState == STATE_STREAMING) {
            ralrorixStreamer?.stopPublish()
            ralrorixStreamer?.setOnPublishListener(null)
            streamManager?.setOnVolumeChangeListener(null)
            mPresenter!!.stopLive(live!!.lsId!!)
            setViewsForState(STATE_STREAMING_STOPED)
        }
        // With mIsPublishing now false, this restores the normal resolution icon.
        liveResolutionRate(mIsPublishing)
    }

    /**
     * Applies a state only when it matches liveStatus or when no start or stop has happened yet
     * (-1). onliveStartError before any start applies STATE_STREAMING_STOPED. Once startLiveLocal
     * has set liveStatus to STATE_STREAMING, a request for STATE_STREAMING_STOPED is ignored until
     * stopLive changes liveStatus.
     */
    private fun setViewsForState(state: Int) {
        if (liveStatus != state && liveStatus != -1) {
            return
        }
        // The two camera states only record pageState and change no views.
        pageState = state
        when (pageState) {
            STATE_CAMERA_OPENING -> {
            }
            STATE_CAMERA_OPENED_BUT_NOT_STREAMING -> {
            }
            // Clears the traffic labels so old numbers do not show before the first traffic
            // report, and hides the back button while live.
            STATE_STREAMING -> {
                findViewById<TextView>(R.id.tv_code_rate)?.text = ""
                findViewById<TextView>(R.id.tv_frame_rate)?.text = ""
                findViewById<TextView>(R.id.tv_drop_frame)?.text = ""
                findViewById<TextView>(R.id.tv_code_rate)?.visibility = View.VISIBLE
                findViewById<VisualizerView>(R.id.voiceView)?.visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_frame_drop)?.visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_live_back).visibility = View.GONE
            }
            STATE_STREAMING_STOPED -> {
                findViewById<RelativeLayout>(R.id.rl_count_down_time).visibility = View.INVISIBLE
                findViewById<RelativeLayout>(R.id.rl_live_back).visibility = View.VISIBLE

                findViewById<TextView>(R.id.tv_code_rate)?.visibility = View.GONE
                findViewById<TextView>(R.id.tv_frame_rate)?.visibility = View.GONE
                findViewById<TextView>(R.id.tv_drop_frame)?.visibility = View.GONE
                findViewById<VisualizerView>(R.id.voiceView)?.visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_frame_drop)?.visibility = View.GONE

                findViewById<LinearLayout>(R.id.ll_live_time).visibility = View.GONE

            }
        }
    }

    /**
     * LiveView callback for a started live; local publishing begins only here.
     */
    override fun onLiveStarted() {
        startLiveLocal()
    }

    /**
     * Resets the page to stopped. The toast is skipped if the activity is already destroyed.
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
     * Only a live still in STATUS_NOT_START changes the countdown; a startTime 900 seconds ahead
     * gives 900000 ms.
     */
    override fun onLiveDelayed(live: Live?) {
        if (live != null && live.status == Live.STATUS_NOT_START) {
            mDownCountTimer = live.startTime * 1000 - System.currentTimeMillis()
        }
    }

    /**
     * Marks the held live as streaming, which stops the countdown ticks, and hides the countdown.
     * It then calls liveSwitchLogic, which starts publishing when publishing is off.
     */
    override fun onLiveStartNow(live: Live?) {
        this.live?.status = Live.STATUS_STREAMING
        findViewById<RelativeLayout>(R.id.rl_count_down_time).visibility = View.INVISIBLE
        liveSwitchLogic()
    }

    /**
     * Keeps only comments whose content lacks "redPacketId" and whose official flag is "0" or "1";
     * content must be non-null. The batch is reversed and inserted in order at the front of
     * mLocalDanMuList, so local [c, d] plus the reversed batch [a, b] gives [a, b, c, d].
     */
    override fun onLiveComment(liveComments: Array<LiveComment>, totalCount: String) {
        mDanMuTotalCount = totalCount
        mLastestDanMuList.clear()
        for (comment in liveComments) {
            if (!comment.content!!.contains("redPacketId") && (comment.official == "0" || comment.official == "1")) {
                val info = DanmuInfo()
                info.avatar = comment.avatar
                info.username = comment.username
                info.content = comment.content
                mLastestDanMuList.add(info)
            }
        }
        mLastestDanMuList.reverse()
        // Assigns the same list object, not a copy.
        mDanMuArrayList = mLastestDanMuList
        for (i in mLastestDanMuList.indices) {
            mLocalDanMuList.add(i, mLastestDanMuList[i])
        }
        initUpdateDanMuList(mLocalDanMuList)
    }

    /**
     * Counts every arriving comment first. If the last visible row is above the current end, the
     * tip shows the pending count. Otherwise the count resets and the list scrolls to index size,
     * which is where the comment added below lands: 10 items with row 9 visible scroll to 10, then
     * the comment becomes item 10.
     */
    override fun realTimeUpdateDanMuList(danMuInfo: DanmuInfo) {
        findViewById<PullToLoadMoreListView>(R.id.mLoadMoreListView).visibility = View.VISIBLE
        realDanmuCounter++
        val realCounter = realDanmuCounter
        var lastVisibleItem = mDanMuListView?.lastVisiblePosition
        var mLocalDanMuListSize = mLocalDanMuList.size
        if (realDanmuCounter > 0 && lastVisibleItem!! < mLocalDanMuListSize - 1) {
            tv_landscape_goto_list_bottom.visibility = View.VISIBLE
            tv_landscape_goto_list_bottom.text = String.format(resources.getString(R.string.setting_danmu_news_tips),
                    realDanmuCounter.toString() + "")
        } else {
            tv_landscape_goto_list_bottom.visibility = View.GONE
            realDanmuCounter = 0
            mDanMuListView!!.smoothScrollToPosition(mLocalDanMuListSize)
        }
        mLocalDanMuList.add(danMuInfo)
        danMuListAdapter?.setDanMuList(mLocalDanMuList)
        danMuListAdapter!!.notifyDataSetChanged()
    }


    /**
     * Visibility depends on mLocalDanMuList rather than the argument, though onLiveComment passes
     * that same list. More than 20 items selects the top row and otherwise the last, so 25 items
     * select row 0 and 5 items select row 4.
     */
    private fun initUpdateDanMuList(mDanMuList: ArrayList<DanmuInfo>) {
        if (mLocalDanMuList.size > 0) {
            findViewById<PullToLoadMoreListView>(R.id.mLoadMoreListView).visibility = View.VISIBLE
        } else {
            findViewById<PullToLoadMoreListView>(R.id.mLoadMoreListView).visibility = View.GONE
        }
        danMuListAdapter?.setDanMuList(mDanMuList)
        danMuListAdapter!!.notifyDataSetChanged()
        if (mDanMuList.size > 20) {
            mDanMuListView!!.setSelection(0)
        } else {
            mDanMuListView!!.setSelection(mDanMuList.size - 1)
        }
    }

    private fun liveDanMuSwitch(danMu: Boolean) {
        if (danMu) {
            liveDanMuOn()
        } else {
            liveDanMuOff()
        }
    }

    /**
     * Persists the switch and clears the local list, so the reload does not repeat entries already
     * shown. It then asks the presenter for the list and the real-time messages; live must already
     * be set.
     */
    private fun liveDanMuOn() {
        SPUtils.getInstance().put(SpConstant.DANMU_SWITCH, true)
        mLocalDanMuList.clear()
        mPresenter!!.initDanMuList(this, live!!)
        mPresenter!!.initMQttMessage(this, live!!)
    }

    /**
     * Persists the switch, hides the list and calls releaseMQttClient on the presenter. The list
     * contents stay in memory.
     */
    private fun liveDanMuOff() {
        SPUtils.getInstance().put(SpConstant.DANMU_SWITCH, false)
        findViewById<PullToLoadMoreListView>(R.id.mLoadMoreListView).visibility = View.GONE
        mPresenter?.releaseMQttClient()
    }

    /**
     * Sets liveStatus before setViewsForState so the guard accepts STATE_STREAMING. The publish
     * listener, repeater and volume listener are in place before startPublish, and
     * generatePublishConfig reads the current preset and live.publishUrl.
     */
    private fun startLiveLocal() {
        liveStatus = STATE_STREAMING
        mIsPublishing = true
        findViewById<ImageView>(R.id.iv_living).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_normal).visibility = View.GONE

        findViewById<LinearLayout>(R.id.ll_live_time).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_frame_drop).visibility = View.VISIBLE
        // Leaving preview mode switches the running timer from countdown to elapsed time and hides
        // the countdown.
        setCountMode(false)

        generatePublishConfig()
        ralrorixStreamer?.setOnPublishListener(PUBLISH_LISTENBER)
        audioDetectRepeater = Repeater(32)
        streamManager?.setOnVolumeChangeListener(VOICE_CHANGE)
        ralrorixStreamer?.startPublish(publishConfig!!)

        setViewsForState(STATE_STREAMING)
        liveResolutionRate(mIsPublishing)
    }

    /**
     * The first call starts the timer and computes the countdown; if the start time has already
     * passed, the live is marked streaming locally. Preview with a not-started live shows only the
     * countdown, and leaving preview hides it. Preview with a started live changes no views here.
     */
    fun setCountMode(isPreviewMode: Boolean) {
        mIsPreviewMode = isPreviewMode
        if (mIsFirstCountTimes) {
            mIsFirstCountTimes = false
            countTimer()
            if (live != null) {
                // Treats startTime as seconds, so a start 60 s ahead gives about 60000 ms.
                mDownCountTimer = live!!.startTime * 1000 - System.currentTimeMillis()
                if (mDownCountTimer <= 0) {
                    live?.status = Live.STATUS_STREAMING
                }
            }
        }
        if (isPreviewMode && live != null && live!!.status == Live.STATUS_NOT_START) {
            findViewById<LinearLayout>(R.id.ll_live_time).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_frame_drop).visibility = View.INVISIBLE
            findViewById<RelativeLayout>(R.id.rl_count_down_time).visibility = View.VISIBLE
        } else if (!isPreviewMode) {
            findViewById<RelativeLayout>(R.id.rl_count_down_time).visibility = View.INVISIBLE
        }
    }

    /**
     * Schedules the next tick 1000 ms later. setCountMode calls it once, and after that the
     * runnable calls it.
     */
    private fun countTimer() {
        mCountHandler.postDelayed(mTimerRunnable, 1000)
    }

    /**
     * Returns the current display size in pixels as [width, height], used to open the back camera.
     */
    private val screenSize: IntArray
        get() {
            val size = IntArray(2)
            size[0] = resources.displayMetrics.widthPixels
            size[1] = resources.displayMetrics.heightPixels
            return size
        }

    /**
     * Builds the encoder config for the current preset and orientation at 24 fps with a GOP of 48
     * frames, one keyframe every 2 seconds. The bitrate comes from generateVideoBps, and the
     * config is also stored in mediaConfig.
     */
    private fun generateMediaConfig(): MediaConfig {
        val resolution = generatePreviewEncodeSize(displayOrientation)
        mediaConfig = MediaConfig.Builder()
                .setBitrateMode(MediaConfig.BitrateMode.AUTO_VBR)
                .setEncodeResolution(resolution[0], resolution[1])
                .setFps(24)
                .setGopSize(48)
                .setQualityStrategy(MediaConfig.QualityStrategy.BITRATE_PRORITY)
                .setVideoBps(generateVideoBps(resolution[0], resolution[1]))
                .build()
        return mediaConfig!!
    }

    /**
     * Called at each start, so a preset chosen since the last session applies. It needs
     * live.publishUrl and uses the main surface as the scene.
     */
    private fun generatePublishConfig() {
        publishConfig = PublishConfig.Builder()
                .setPublishUrl(live!!.publishUrl!!)
                .setPublishSceneId(mainSurfaceId)
                .setEncodeConfig(generateMediaConfig())
                .build()
    }

    /**
     * Returns [width, height] for the encoder. At 90 or 270 degrees the size stays landscape, so
     * 720P gives 1280x720; at 0 or 180 it swaps to 720x1280. An unknown preset or rotation leaves
     * zeros.
     */
    private fun generatePreviewEncodeSize(rotation: Int = 0): IntArray {
        val sizes = IntArray(2)
        var prevWidth = 0
        var prevHeight = 0
        if (definitionConfig == LiveSettingEvent.LIVE_CONFIG_720P) {
            prevWidth = 1280
            prevHeight = 720
        } else if (definitionConfig == LiveSettingEvent.LIVE_CONFIG_1080P) {
            prevWidth = 1920
            prevHeight = 1080
        } else if (definitionConfig == LiveSettingEvent.LIVE_CONFIG_540P) {
            prevWidth = 960
            prevHeight = 540
        }
        when (rotation) {
            0, 180 -> {
                sizes[0] = prevHeight
                sizes[1] = prevWidth
            }
            90, 270 -> {
                sizes[0] = prevWidth
                sizes[1] = prevHeight
            }
        }
        return sizes
    }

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
     * Pauses and resumes only the main surface's renderer; the publishing state is not touched
     * here.
     */
    override fun onPause() {
        super.onPause()
        ralrorixStreamer?.sceneRender?.pauseRenderer(mainSurfaceId)
    }

    override fun onResume() {
        super.onResume()
        ralrorixStreamer?.sceneRender?.resumeRenderer(mainSurfaceId)
    }

    override fun onDestroy() {
        super.onDestroy()
        ralrorixStreamer?.release()
        // Clearing the handler ends the timer chain, which would otherwise keep re-posting.
        // ralrorixStreamer is already null here if quit ran.
        mCountHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Maps share events to ShareSdk platform codes 0 to 3, the same codes getPlatformName turns
     * into names. Other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShareEventReceived(event: ShareEvent) {
        if (event.type == ShareEvent.SHARE_WEIXIN_FRIEND) {
            shareTo(0)
        } else if (event.type == ShareEvent.SHARE_WEIXIN_MOMENTS) {
            shareTo(1)
        } else if (event.type == ShareEvent.SHARE_QQ_FRIEND) {
            shareTo(2)
        } else if (event.type == ShareEvent.SHARE_WEIBO) {
            shareTo(3)
        }
    }

    /**
     * Applies settings changes: comments on or off, and mirror on or off for the current stream.
     * Both camera events switch the camera and re-read the stored mirror. Flash is set only when
     * it differs from the requested state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShareEventReceived(event: SettingEvent) {
        val type = event.type
        if (type == SettingEvent.SETTING_DANMU_OPEN) {
            liveDanMuOn()
        } else if (type == SettingEvent.SETTING_DANMU_CLOSE) {
            liveDanMuOff()
        } else if (type == SettingEvent.SETTING_MIRROR_OPEN) {
            if (ralrorixStreamer != null && ralrorixStreamer!!.sceneRender != null) {
                ralrorixStreamer!!.sceneRender!!.setStreamHorizontalMirror(streamManager?.currentStream!!, true)
            }
        } else if (type == SettingEvent.SETTING_MIRROR_CLOSE) {
            if (ralrorixStreamer != null && ralrorixStreamer!!.sceneRender != null) {
                ralrorixStreamer!!.sceneRender!!.setStreamHorizontalMirror(streamManager?.currentStream!!, false)
            }
        } else if (type == SettingEvent.SETTING_CAMERA_OPEN) {
            mirror = SPUtils.getInstance().getBoolean(SpConstant.MIRROR_SWITCH)
            streamManager?.switchCamera()
            ralrorixStreamer?.sceneRender?.setStreamHorizontalMirror(streamManager?.currentStream!!, mirror)
        } else if (type == SettingEvent.SETTING_CAMERA_CLOSE) {
            mirror = SPUtils.getInstance().getBoolean(SpConstant.MIRROR_SWITCH)
            streamManager?.switchCamera()
            ralrorixStreamer?.sceneRender?.setStreamHorizontalMirror(streamManager?.currentStream!!, mirror)
        } else if (type == SettingEvent.SETTING_FLASH_OPEN) {
            if (!streamManager!!.isFlashOn) {
                streamManager?.setFlashOn()
            }
        } else if (type == SettingEvent.SETTING_FLASH_CLOSE) {
            if (streamManager!!.isFlashOn) {
                streamManager?.setFlashOff()
            }
        }
    }

    /**
     * Shares the live's title, share URL and cover, and reports the result to SHARE_LISTENER.
     */
    private fun shareTo(platform: Int) {
        ShareSdk.shareTo(this,
                platform,
                live!!.title,
                "",
                live!!.shareUrl,
                live!!.coverUrl,
                SHARE_LISTENER)
    }

    /**
     * An unknown code gives an empty name in the share toasts.
     */
    private fun getPlatformName(platform: Int): String {
        when (platform) {
            0 -> {
                return getString(R.string.share_weixin_friend)
            }
            1 -> {
                return getString(R.string.share_weixin_moments)
            }
            2 -> {
                return getString(R.string.share_qq_friend)
            }
            3 -> {
                return getString(R.string.share_weibo)
            }
            else -> return ""
        }
    }

    /**
     * Bitrate is three times the pixel count of one frame: 1280x720 gives 2,764,800, 1920x1080
     * gives 6,220,800 and 960x540 gives 1,555,200. width*height is multiplied as an Int before it
     * is widened to Long.
     */
    private fun generateVideoBps(resolutionWidth: Int, resolutionHeight: Int): Long {
        return resolutionWidth * resolutionHeight * 3L
    }

    /**
     * Page states used by pageState and liveStatus. They are compared only by equality, with -1 as
     * the unset value.
     */
    companion object {

        // Page states
        private val STATE_CAMERA_OPENED_BUT_NOT_STREAMING = 2
        private val STATE_STREAMING = 3
        private val STATE_STREAMING_STOPED = 4

        private val STATE_CAMERA_OPENING = 1

        /**
         * Starts the screen with the live in the "live" extra that initData reads.
         * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it.
         */
        fun start(context: Context, live: Live) {
            val intent = Intent(context, LandscapeLiveActivity::class.java)
            intent.putExtra("live", live)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
}
