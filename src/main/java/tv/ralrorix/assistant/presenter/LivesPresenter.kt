/*
 * Presents the list of lives: deleteLive forwards the Api result to the view together with the id,
 * and loadNext keeps a page counter.
 */
package tv.ralrorix.assistant.presenter

import tv.ralrorix.assistant.http.RalrorixSubscriber
import tv.ralrorix.assistant.view.LivesView
import tv.ralrorix.lib.entities.response.BaseResponse
import tv.ralrorix.lib.http.Api

class LivesPresenter(view: LivesView) : BasePresenter<LivesView>(view) {
    private var page = 0
    private var isEnd = false

    fun deleteLive(id: String) {
        addSubscription(Api.instance().deleteLive(id).subscribe(object : RalrorixSubscriber<BaseResponse>() {
            override fun onSuccess(response: BaseResponse) {
                mView.onDeleteLiveSuccess(response, id)
            }

            override fun onFailure(code: Int, msg: String?) {
                mView.onDeleteLiveFailure(code, msg)
            }
        }))
    }


    /**
     * A reset puts page back to 0 and clears isEnd before incrementing, so loadNext(true) leaves
     * page at 1 and each later call adds one. Once isEnd is true, nothing changes until a reset.
     */
    fun loadNext(isReset: Boolean = false) {
        if (isReset) {
            page = 0
            isEnd = false
        }

        if (isEnd) {
            return
        }

        page++
    }
}
