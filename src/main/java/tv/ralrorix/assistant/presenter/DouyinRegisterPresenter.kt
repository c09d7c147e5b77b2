/*
 * Handles phone-based registration for the DouYin channel. getCode requests an SMS code. register
 * chains an SMS-code check, a channel registration and a login. Only the final LoginResponse
 * reaches the subscriber, which saves the password and notifies the view.
 */
package tv.ralrorix.assistant.presenter

import tv.ralrorix.assistant.base.App
import tv.ralrorix.assistant.http.RalrorixSubscriber
import tv.ralrorix.assistant.view.RegisterView
import tv.ralrorix.lib.entities.response.BaseResponse
import tv.ralrorix.lib.entities.response.LoginResponse
import tv.ralrorix.lib.http.Api

class DouyinRegisterPresenter(view: RegisterView) : BasePresenter<RegisterView>(view) {

    fun getCode(mobile: String) {
        addSubscription(Api.instance().sendRegisterSms(mobile).subscribe(object : RalrorixSubscriber<BaseResponse>() {
            override fun onSuccess(response: BaseResponse) {
                mView!!.getCodeSuccess(response)
            }

            override fun onFailure(code: Int, msg: String?) {
                mView!!.getCodeFailure(code, msg)
            }
        }))
    }

    fun register(username: String, password: String, phone: String, code: String) {

        // RxJava stops the chain on the first error, so later steps don't run. Each flatMap
        // ignores the previous response, so a step passes just by emitting without error.
        addSubscription(
                Api.instance().checkSmsCode(phone, code)
                        .flatMap {
                            // Two fields are sent as empty strings, and the source and channel
                            // labels are fixed to APP and DouYin.
                            Api.instance().assistantChannelRegister(username, password, "", phone, "", "APP", "DouYin")
                        }
                        .flatMap {
                            // The phone is saved as the last login name before login runs, so it
                            // stays stored even if login then fails.
                            App().accountService().setLastLoginName(phone)
                            Api.instance().login(username, password)
                        }
                        .subscribe(object : RalrorixSubscriber<LoginResponse>() {
                            override fun onSuccess(response: LoginResponse) {
                                // The password is saved only after login succeeds.
                                App().accountService().setLastLoginPasswd(password)
                                mView!!.registerSuccess(response)
                            }

                            override fun onFailure(code: Int, msg: String?) {
                                mView!!.registerFailure(code, msg)
                            }
                        })
        )

    }
}
