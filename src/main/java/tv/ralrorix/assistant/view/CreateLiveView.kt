/*
 * Callbacks a screen implements to learn whether creating a live stream succeeded or failed.
 */
package tv.ralrorix.assistant.view

import tv.ralrorix.lib.entities.response.BaseResponse

interface CreateLiveView : IBaseView {
    fun onCreateLiveSuccess(response: BaseResponse)
    fun onCreateLiveFailure(code: Int, msg: String?)

}
