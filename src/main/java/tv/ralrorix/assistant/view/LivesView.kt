/*
 * Callbacks for loading the stream list and for deleting one stream; a successful delete also
 * hands back the id that was passed.
 */
package tv.ralrorix.assistant.view

import tv.ralrorix.lib.entities.response.BaseResponse
import tv.ralrorix.lib.entities.response.LivesResponce

interface LivesView : IBaseView {
    fun onLiveListSuccess(response: LivesResponce)
    fun onLiveListFailure(code: Int, msg: String?)
    fun onDeleteLiveSuccess(response: BaseResponse, id: String)
    fun onDeleteLiveFailure(code: Int, msg: String?)
}
