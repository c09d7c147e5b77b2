/*
 * Asks the API to create a live session from a title, screen type and time, and passes the result
 * or error code to the view. The subscription goes through addSubscription. Both callbacks
 * force-unwrap mView, so the view must still be set when the response arrives.
 */
package tv.ralrorix.assistant.presenter

import tv.ralrorix.assistant.http.RalrorixSubscriber
import tv.ralrorix.assistant.view.CreateLiveView
import tv.ralrorix.lib.entities.response.BaseResponse
import tv.ralrorix.lib.http.Api

class CreateLivePresenter(view: CreateLiveView) : BasePresenter<CreateLiveView>(view) {

    fun createLive(title: String, screen_type: String, time: Long) {
        addSubscription(Api.instance().createLive(title, screen_type, time).subscribe(object : RalrorixSubscriber<BaseResponse>() {
            override fun onSuccess(response: BaseResponse) {
                mView!!.onCreateLiveSuccess(response)
            }

            override fun onFailure(code: Int, msg: String?) {
                mView!!.onCreateLiveFailure(code, msg)
            }
        }))
    }


}
