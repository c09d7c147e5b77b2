/*
 * Callbacks for requesting a code and for registering; a successful registration returns a
 * LoginResponse, the same type that login uses.
 */
package tv.ralrorix.assistant.view

import tv.ralrorix.lib.entities.response.BaseResponse
import tv.ralrorix.lib.entities.response.LoginResponse

interface RegisterView : IBaseView {
    fun getCodeSuccess(response: BaseResponse)
    fun getCodeFailure(code: Int, msg: String?)
    fun registerSuccess(response: LoginResponse)
    fun registerFailure(code: Int, msg: String?)
}
