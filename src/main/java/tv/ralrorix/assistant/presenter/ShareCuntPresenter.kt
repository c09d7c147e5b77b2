/*
 * Fetches one page of share counts, passing page and pageSize through as strings, and forwards the
 * response or the error code and message to ShareCountView.
 */
package tv.ralrorix.assistant.presenter

import tv.ralrorix.assistant.http.RalrorixSubscriber
import tv.ralrorix.assistant.view.ShareCountView
import tv.ralrorix.lib.entities.response.ShareCountResponse
import tv.ralrorix.lib.http.Api

class ShareCuntPresenter(view: ShareCountView) : BasePresenter<ShareCountView>(view) {
    fun getShareCount(page: String, pageSize: String) {
        addSubscription(Api.instance().assistantShareCount(page, pageSize)
                .subscribe(object : RalrorixSubscriber<ShareCountResponse>() {
                    override fun onSuccess(response: ShareCountResponse) {
                        mView.getShareSuccess(response)
                    }

                    // msg may be null and is forwarded unchanged.
                    override fun onFailure(code: Int, msg: String?) {
                        mView.getShareFailure(code, msg)
                    }
                }))
    }
}
