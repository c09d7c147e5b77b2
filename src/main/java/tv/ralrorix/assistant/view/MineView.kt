/*
 * Callbacks for the profile summary, the app upgrade check and the user info requests; each
 * success carries a typed response, and each failure carries a code and a message that may be
 * null.
 */
package tv.ralrorix.assistant.view

import tv.ralrorix.lib.entities.response.ApkResponse
import tv.ralrorix.lib.entities.response.ProfileAbstractResponse
import tv.ralrorix.lib.entities.response.UserResponse

interface MineView : IBaseView {
    fun onGetProfileSuccess(response: ProfileAbstractResponse)
    fun onGetProfileFailure(code: Int, msg: String?)
    fun onApkUpgradeSuccess(response: ApkResponse)
    fun onApkUpgradeFailure(code: Int, msg: String?)
    fun onGetUserInfoSuccess(response: UserResponse)
    fun onGetUserInfoFailure(code: Int, msg: String?)

}
