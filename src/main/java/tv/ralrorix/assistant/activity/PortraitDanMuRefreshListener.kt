/*
 * Handles a pull-down on the danmu list of a PortraitLiveActivity, acting 500 ms later on the
 * activity's shared lists and page counter. With fewer than 20 items loaded it stops the refresh,
 * reverses the local list when its first entry differs from the latest list's first, and rebinds
 * the adapter to the local list. Otherwise, when the total count exceeds 20, it increments
 * mDanMuPage and asks the presenter for that page; every branch ends the refresh indicator.
 */
package tv.ralrorix.assistant.activity

import android.os.Handler
import tv.ralrorix.assistant.R
import tv.ralrorix.assistant.widget.pulltoloadmorelistview.PullToLoadMoreListView

internal class PortraitDanMuRefreshListener internal constructor(private val activity: PortraitLiveActivity) : PullToLoadMoreListView.OnRefreshListener {

    override fun onPullDownLoadMore() {
        Handler().postDelayed({
            if (activity.mDanMuArrayList.size < 20) {
                activity.findViewById<PullToLoadMoreListView>(R.id.mLoadMoreListView).onRefreshComplete()
                if (activity.mLocalDanMuList.size > 0
                        && activity.mLastestDanMuList.size > 0
                        && activity.mLocalDanMuList.get(0) != activity.mLastestDanMuList.get(0)) {
                    activity.mLocalDanMuList.reverse()
                }
                activity.danMuListAdapter.run {
                    this?.setDanMuList(activity.mLocalDanMuList)
                    this?.notifyDataSetChanged()
                }
            } else {
                if (activity.mDanMuTotalCount!!.toInt() > 20) {
                    activity.mDanMuPage++
                    activity.mPresenter.loadMoreDanMuList(activity, activity.live!!, activity.mDanMuPage)
                    activity.danMuListAdapter?.notifyDataSetChanged()
                    activity.findViewById<PullToLoadMoreListView>(R.id.mLoadMoreListView).onRefreshComplete()
                } else {
                    activity.danMuListAdapter?.notifyDataSetChanged()
                    activity.findViewById<PullToLoadMoreListView>(R.id.mLoadMoreListView).onRefreshComplete()
                }
            }
        }, 500)


    }
}
