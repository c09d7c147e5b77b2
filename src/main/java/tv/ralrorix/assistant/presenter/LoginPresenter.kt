/*
 * Presents the login screen. login and getUserInfo each send one Api request, register the
 * subscription with addSubscription, and route RalrorixSubscriber's onSuccess or onFailure to the
 * matching LoginView success or failure method.
 */
package tv.ralrorix.assistant.presenter

import tv.ralrorix.assistant.http.RalrorixSubscriber
import tv.ralrorix.assistant.view.LoginView
import tv.ralrorix.lib.entities.response.LoginResponse
import tv.ralrorix.lib.entities.response.UserResponse
import tv.ralrorix.lib.http.Api

class LoginPresenter(view: LoginView) : BasePresenter<LoginView>(view) {


    fun login(mobile: String, password: String) {
        addSubscription(Api.instance().login(mobile, password).subscribe(object : RalrorixSubscriber<LoginResponse>() {
            override fun onSuccess(response: LoginResponse) {
                mView.loginSuccess(response)
            }

            // The failure carries a code and a message that may be null, and both are passed on as
            // received.
            override fun onFailure(code: Int, msg: String?) {
                mView.loginFailure(code, msg)
            }
        }))
    }

    fun getUserInfo() {
        addSubscription(Api.instance().getUserInfo().subscribe(object : RalrorixSubscriber<UserResponse>() {
            override fun onSuccess(response: UserResponse) {
                mView.getUserInfoSuccess(response)
            }

            override fun onFailure(code: Int, msg: String?) {
                mView.getUserInfoFailure(code, msg)
            }
        }))
    }


}
