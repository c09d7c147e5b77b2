/*
 * Shows the user's lives in a swipe-to-refresh RecyclerView, lets them create a new live, and
 * handles delete and share requests that arrive over EventBus. refreshData resets the adapter on
 * every resume and after a create result of 1. The list callbacks from the presenter are empty,
 * while the delete callbacks either remove the matching row or run a stored failure hook. A
 * TYPE_SHARE LivesEvent stores the chosen live and opens a share dialog, and later ShareEvents map
 * to platform numbers 0–3 for ShareSdk. The same numbers map back to names in the result toasts.
 */
package tv.ralrorix.assistant.fragment

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.blankj.utilcode.util.ToastUtils
import com.ralrorix.share.ShareSdk

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import tv.ralrorix.assistant.R
import tv.ralrorix.assistant.activity.CreateLiveActivity
import tv.ralrorix.assistant.adapter.recycleView.LivesAdapter
import tv.ralrorix.assistant.base.BaseMvpFragment
import tv.ralrorix.assistant.dialog.LivesShareDialog
import tv.ralrorix.assistant.model.LivesEvent
import tv.ralrorix.assistant.model.ShareEvent
import tv.ralrorix.assistant.presenter.LivesPresenter
import tv.ralrorix.assistant.utils.CommonUtils
import tv.ralrorix.assistant.utils.UiUtil
import tv.ralrorix.assistant.view.LivesView
import tv.ralrorix.assistant.widget.recycleView.SwipeItemLayout
import tv.ralrorix.lib.entities.model.Live
import tv.ralrorix.lib.entities.response.BaseResponse
import tv.ralrorix.lib.entities.response.LivesResponce

/**
 * 描述： 历史直播等查看类
 */
class LivesFragment : BaseMvpFragment<LivesPresenter>(), LivesView {

    private lateinit var adapter: LivesAdapter

    /**
     * Request code passed to fStartActivityForResult and matched in onActivityResult.
     */
    private val CODE_CREATE_LIVES = 10

    /**
     * Replaced by each TYPE_DELETE event and never cleared, so a delete failure always runs the
     * hook of the most recent delete request.
     */
    private var onDeleteFailure: Runnable? = null

    /**
     * Never reset after sharing, so later share events reuse the last live picked by a TYPE_SHARE
     * event.
     */
    private var shareLive: Live? = null

    override fun initPresenter(): LivesPresenter {
        return LivesPresenter(this)
    }

    override fun setLayoutResource(): Int = R.layout.fragment_lives

    override fun init(savedInstanceState: Bundle?) {
        initView()
    }

    private fun initView() {
        // refreshData reads this lateinit field, so initView must run before the first refreshData
        // call or it throws.
        adapter = LivesAdapter()

        requireView().findViewById<RecyclerView>(R.id.rv_lives).itemAnimator = DefaultItemAnimator()

        val manager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rv_lives).layoutManager = manager
        manager.orientation = LinearLayoutManager.VERTICAL

        requireView().findViewById<RecyclerView>(R.id.rv_lives)
                .addOnItemTouchListener(SwipeItemLayout.OnSwipeItemTouchListener(activity))

        adapter.setSwipeRefreshLayout(requireView().findViewById(R.id.srl_lives))

        requireView().findViewById<RecyclerView>(R.id.rv_lives).adapter = adapter

        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_lives)
                .setColorSchemeColors(resources.getColor(R.color.colorTextBlue))
        requireView().findViewById<FloatingActionButton>(R.id.fa_add).setOnClickListener(View.OnClickListener {
            // Rapid repeated taps are dropped so the create screen is not started twice.
            if (UiUtil.isFastDoubleClick()) {
                return@OnClickListener
            }
            CommonUtils.fStartActivityForResult(this, CreateLiveActivity::class.java, Bundle(), CODE_CREATE_LIVES)
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result code of exactly 1 reloads the list. Android's RESULT_OK is -1, so the
        // create screen must set 1 explicitly.
        if (requestCode == CODE_CREATE_LIVES && resultCode == 1) {
            refreshData()
        }
    }

    fun refreshData() {
        adapter.reset(false)
    }

    override fun onLiveListSuccess(response: LivesResponce) {
    }

    override fun onLiveListFailure(code: Int, msg: String?) {
    }

    override fun onDeleteLiveSuccess(response: BaseResponse, s: String) {
        val list = adapter.unmodifiableList
        // Finds the last row whose id equals the deleted id. With ids [a, b, a] and s = a, pos is
        // 2. If no row matches, for example after a reload, pos is -1 and nothing is removed.
        val pos = list.withIndex().indexOfLast { it.value.id == s }
        if (pos < 0) return
        adapter.removeItem(pos)
    }

    override fun onDeleteLiveFailure(code: Int, msg: String?) {
        // Shows the server message, then runs the hook stored from the most recent delete event,
        // if any.
        ToastUtils.showShort(msg)
        if (onDeleteFailure != null) {
            onDeleteFailure!!.run()
        }
    }

    /**
     * 上拉与下拉操作完成结束 刷新状态
     */
    private fun finishShowRefresh() {
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.srl_lives) != null) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.srl_lives).postDelayed({
                if (requireView().findViewById<SwipeRefreshLayout>(R.id.srl_lives) != null) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.srl_lives).isRefreshing = false
                }
            }, 200)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, including the return from CreateLiveActivity, so a successful
        // create can reset the adapter twice: once from the result and once here.
        refreshData()
    }

    override fun onStart() {
        super.onStart()
        // The check matters because EventBus throws if the same subscriber is registered twice.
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeleteLiveReceived(event: LivesEvent) {
        // Events are ignored while the fragment has no activity, since sharing needs its fragment
        // manager.
        if (activity != null) {
            when (event.type) {
                LivesEvent.TYPE_DELETE -> {
                    // For deletes, data carries the live id as a String; for shares it carries a
                    // Live. Any other type makes these casts throw.
                    mPresenter.deleteLive(event.data as String)
                    onDeleteFailure = event.onFailure
                }
                LivesEvent.TYPE_SHARE -> {
                    shareLive = event.data as Live
                    // A Live whose shareUrl is null throws here before the dialog opens.
                    LivesShareDialog.get(shareLive!!.shareUrl!!).show(activity!!.supportFragmentManager)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShareEventReceived(event: ShareEvent) {
        if (activity != null) {
            // Share events are ignored until a TYPE_SHARE event has chosen a live to share.
            if (shareLive == null) return
            when (event.type) {
                    // These platform numbers must match the cases in getPlatformName, which turns
                    // them back into names for the toasts.
                    ShareEvent.SHARE_WEIXIN_FRIEND -> shareTo(0)
                    ShareEvent.SHARE_WEIXIN_MOMENTS -> shareTo(1)
                    ShareEvent.SHARE_QQ_FRIEND -> shareTo(2)
                    ShareEvent.SHARE_WEIBO -> shareTo(3)
                }
            }
        }

    private fun shareTo(platform: Int) {
        // Passes an empty description; the title, URL and cover come from the stored live.
        ShareSdk.shareTo(activity, platform,
                shareLive!!.title, "", shareLive!!.shareUrl, shareLive!!.coverUrl, SHARE_LISTENER)
    }

    /**
     * One listener serves every share call. Cancel and start are ignored, so only results and
     * errors produce a toast.
     */
    private val SHARE_LISTENER = object : ShareSdk.OnShareListener {
        override fun onCancel(platform: Int) {

        }

        override fun onStart(platform: Int) {

        }

        override fun onResult(platform: Int) {
            var platformName = getPlatformName(platform)
            var message = getString(R.string.share_to_success)
            // The platform name is the format argument for the success string.
            ToastUtils.showShort(String.format(message, platformName))
        }

        override fun onError(platform: Int, msg: String) {
            var platformName = getPlatformName(platform)
            var message = getString(R.string.share_to_failed)
            // The failure string is formatted with the platform name and the SDK's error message.
            ToastUtils.showShort(String.format(message, platformName, msg))
        }
    }

    /**
     * Any number outside 0–3 yields an empty name, leaving the platform blank in the toast.
     */
    private fun getPlatformName(platform: Int): String {
        return when (platform) {
            0 -> {
                getString(R.string.share_weixin_friend)
            }
            1 -> {
                getString(R.string.share_weixin_moments)
            }
            2 -> {
                getString(R.string.share_qq_friend)
            }
            3 -> {
                getString(R.string.share_weibo)
            }
            else -> {
                ""
            }
        }
    }
}
