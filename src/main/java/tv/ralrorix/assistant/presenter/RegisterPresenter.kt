/*
 * Drives sign-up by phone: getCode asks the server to text a code, and register chains the code
 * check, account creation and login into one request whose single outcome reaches RegisterView. A
 * failure at any step ends the chain in registerFailure.
 */
package tv.ralrorix.assistant.presenter

import tv.ralrorix.assistant.base.App
import tv.ralrorix.assistant.http.RalrorixSubscriber
import tv.ralrorix.assistant.view.RegisterView
import tv.ralrorix.lib.entities.response.BaseResponse
import tv.ralrorix.lib.entities.response.LoginResponse
import tv.ralrorix.lib.http.Api

class RegisterPresenter(view: RegisterView) : BasePresenter<RegisterView>(view) {
    fun getCode(mobile: String) {
        addSubscription(Api.instance().sendRegisterSms(mobile)
                .subscribe(object : RalrorixSubscriber<BaseResponse>() {
                    override fun onSuccess(response: BaseResponse) {
                        mView.getCodeSuccess(response)
                    }

                    override fun onFailure(code: Int, msg: String?) {
                        mView.getCodeFailure(code, msg)
                    }
                }))
    }

    fun register(username: String, password: String, phone: String, code: String) {
        // Verify the SMS code, then register, then log in with the new account
        addSubscription(Api.instance().checkSmsCode(phone, code)
                .flatMap {
                    // The result of the code check is not read here, nor is this call's result in
                    // the next step; each step only passes control on, so a call starts only after
                    // the previous one succeeded.
                    Api.instance().assistantRegister(username, password, "", phone, "", "h5")
                }
                .flatMap {
                    // The phone is stored as the last login name before login is tried, so it
                    // stays stored even if login fails, while the password is saved only on
                    // success.
                    App().accountService().setLastLoginName(phone)
                    Api.instance().login(username, password)
                }
                .subscribe(object : RalrorixSubscriber<LoginResponse>() {
                    override fun onSuccess(response: LoginResponse) {
                        App().accountService().setLastLoginPasswd(password)
                        mView.registerSuccess(response)
                    }

                    override fun onFailure(code: Int, msg: String?) {
                        mView.registerFailure(code, msg)
                    }
                }))
    }
}
