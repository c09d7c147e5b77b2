/*
 * Callbacks for requesting a code and for a reset that also logs in, returning the same
 * LoginResponse type as login.
 */
package tv.ralrorix.assistant.view

import tv.ralrorix.lib.entities.response.BaseResponse
import tv.ralrorix.lib.entities.response.LoginResponse

interface ResetView : IBaseView {
    fun getCodeSuccess(response: BaseResponse)
    fun getCodeFailure(code: Int, msg: String?)
    fun resetAndLoginSuccess(response: LoginResponse)
    fun resetAndLoginFailure(code: Int, msg: String?)
}
