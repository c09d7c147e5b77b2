/*
 * Callbacks for a login request and the follow-up user info request, each reporting either a
 * response or a code with an optional message.
 */
package tv.ralrorix.assistant.view

import tv.ralrorix.lib.entities.response.LoginResponse
import tv.ralrorix.lib.entities.response.UserResponse

interface LoginView : IBaseView {
    fun loginSuccess(response: LoginResponse)
    fun loginFailure(code: Int, msg: String?)
    fun getUserInfoSuccess(response: UserResponse)
    fun getUserInfoFailure(code: Int, msg: String?)
}
