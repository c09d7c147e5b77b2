/*
 * Handles the pull-down gesture on LandscapeLiveActivity's danmu list by reading and changing that
 * activity's danmu lists, page counter and adapter. Each pull waits 500 ms, then does one of three
 * things: it shows the local list, asks the presenter for the next page, or only refreshes the
 * view.
 */
package tv.ralrorix.assistant.activity

import android.os.Handler

import tv.ralrorix.assistant.R
import tv.ralrorix.assistant.widget.pulltoloadmorelistview.PullToLoadMoreListView

/**
 * 弹幕下拉刷新 List
 */
internal class DanMuRefreshListener(private val activity: LandscapeLiveActivity) : PullToLoadMoreListView.OnRefreshListener {

    override fun onPullDownLoadMore() {
        // Handler() binds to the looper of the thread calling onPullDownLoadMore, so the delayed
        // block runs on that same thread.
        Handler().postDelayed({
            if (activity.mDanMuArrayList.size < 20) {
                activity.findViewById<PullToLoadMoreListView>(R.id.mLoadMoreListView).onRefreshComplete()
                // Reverses only when both lists are non-empty and their first items differ. For
                // example, local [c,b,a] against latest [a,b,c] becomes [a,b,c]. The reversal
                // happens in place, so the next pull finds matching first items and leaves the
                // list alone.
                if (activity.mLocalDanMuList.size > 0 && activity.mLastestDanMuList.size > 0 && activity.mLocalDanMuList[0] != activity.mLastestDanMuList[0]) {
                    activity.mLocalDanMuList.reverse()
                }
                activity.danMuListAdapter?.setDanMuList(activity.mLocalDanMuList)
                activity.danMuListAdapter?.notifyDataSetChanged()
            } else if (Integer.parseInt(activity.mDanMuTotalCount!!) > 20) {
                // The page is advanced before the request, so the presenter gets the next page,
                // e.g. 1 becomes 2.
                activity.mDanMuPage++
                activity.mPresenter
                        .loadMoreDanMuList(activity, activity.live!!, activity.mDanMuPage)
                activity.danMuListAdapter?.notifyDataSetChanged()
                activity.findViewById<PullToLoadMoreListView>(R.id.mLoadMoreListView).onRefreshComplete()
            } else {
                activity.danMuListAdapter?.notifyDataSetChanged()
                activity.findViewById<PullToLoadMoreListView>(R.id.mLoadMoreListView).onRefreshComplete()
            }
        }, 500)
    }
}
