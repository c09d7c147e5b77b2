/*
 * Holds optional OverSeaLiveInfo data behind a private setter.
 */
package tv.ralrorix.lib.entities.response

import tv.ralrorix.lib.entities.model.OverSeaLiveInfo

/**
 * 直播间设备列表响应
 */

class OverSeaLivesResponce : BaseResponse() {
    var data: OverSeaLiveInfo? = null
        private set
}
