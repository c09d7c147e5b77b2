/*
 * Holds optional CurrentLivesInfo data that outside code can read but not assign.
 */
package tv.ralrorix.lib.entities.response

import tv.ralrorix.lib.entities.model.CurrentLivesInfo

/**
 * 正在直播的直播间响应
 */

class OverSeaCurrentLivesResponce : BaseResponse() {
    var data: CurrentLivesInfo? = null
        private set
}
