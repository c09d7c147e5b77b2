/*
 * Resets a forgotten password and then logs in: resetAndLogin calls login only after the reset
 * succeeds, and both report through the same resetAndLogin callbacks, so ResetView sees one
 * outcome for the two steps. getCode requests the reset SMS on its own.
 */
package tv.ralrorix.assistant.presenter

import tv.ralrorix.assistant.http.RalrorixSubscriber
import tv.ralrorix.assistant.view.ResetView
import tv.ralrorix.lib.entities.response.BaseResponse
import tv.ralrorix.lib.entities.response.LoginResponse
import tv.ralrorix.lib.http.Api

class ResetPresenter(view: ResetView) : BasePresenter<ResetView>(view) {
    fun resetAndLogin(phone: String, password: String, code: String) {
        addSubscription(Api.instance().resetPassword(phone, password, code)
                .subscribe(object : RalrorixSubscriber<BaseResponse>() {
                    override fun onSuccess(response: BaseResponse) {
                        login(phone, password)
                    }

                    // Inside onFailure, code is the error code and shadows the SMS code parameter;
                    // here it comes from the reset step, and login reports its own failures
                    // through the same callback.
                    override fun onFailure(code: Int, msg: String?) {
                        mView.resetAndLoginFailure(code, msg)
                    }
                }))
    }

    /**
     * Can also be called alone; the view cannot tell this login from one started by resetAndLogin.
     */
    fun login(mobile: String, password: String) {
        addSubscription(Api.instance().login(mobile, password)
                .subscribe(object : RalrorixSubscriber<LoginResponse>() {
                    override fun onSuccess(response: LoginResponse) {
                        mView.resetAndLoginSuccess(response)
                    }

                    override fun onFailure(code: Int, msg: String?) {
                        mView.resetAndLoginFailure(code, msg)
                    }
                }))
    }

    fun getCode(mobile: String) {
        addSubscription(Api.instance().sendResetSms(mobile)
                .subscribe(object : RalrorixSubscriber<BaseResponse>() {
                    override fun onSuccess(response: BaseResponse) {
                        mView.getCodeSuccess(response)
                    }

                    override fun onFailure(code: Int, msg: String?) {
                        mView.getCodeFailure(code, msg)
                    }
                }))
    }
}
