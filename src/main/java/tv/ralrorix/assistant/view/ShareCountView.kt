/*
 * Callbacks that deliver a share count response, or a failure code with an optional message.
 */
package tv.ralrorix.assistant.view

import tv.ralrorix.lib.entities.response.ShareCountResponse

interface ShareCountView : IBaseView {
    fun getShareSuccess(response: ShareCountResponse)
    fun getShareFailure(code: Int, msg: String?)
}
