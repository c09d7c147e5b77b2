/*
 * Asks the API for the green-screen check status and reduces the answer to one of two codes for
 * the view. Only a statusCode of exactly 200 counts as success. A null or other code, or a failed
 * request, gives CHECK_STATUS_FAILED. mView is reached through ?., so with no view set the
 * callback is skipped.
 */
package tv.ralrorix.assistant.presenter

import com.ralrorix.stream.L

import tv.ralrorix.assistant.http.RalrorixSubscriber
import tv.ralrorix.assistant.view.HomeView
import tv.ralrorix.lib.entities.response.BaseResponse
import tv.ralrorix.lib.http.Api

class HomePresenter(view: HomeView) : BasePresenter<HomeView>(view) {
    companion object {
        const val CHECK_STATUS_FAILED = 0
        const val CHECK_STATUS_SUCCESS = 1
    }

    fun checkActivateStatus() {

        Api.instance().greenScreenGetCheckStatus()
                .subscribe(object : RalrorixSubscriber<BaseResponse>() {
                    override fun onSuccess(response: BaseResponse) {
                        // For example, statusCode 401 reports CHECK_STATUS_FAILED and logs 401.
                        if (response.statusCode == null || response.statusCode != 200) {
                            mView?.onCheckActiveStatus(CHECK_STATUS_FAILED)
                            L.d("testCDK", " check status fail. code : ${response.statusCode}")
                        } else {
                            L.d("testCDK", " check status success")
                            mView?.onCheckActiveStatus(CHECK_STATUS_SUCCESS)
                        }

                    }

                    override fun onFailure(code: Int, msg: String?) {
                        mView?.onCheckActiveStatus(CHECK_STATUS_FAILED)
                        L.d("testCDK", " check status fail.")
                    }
                })
    }
}
