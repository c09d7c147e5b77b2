/*
 * Holds an optional array of PipLive entries behind a private setter.
 */
package tv.ralrorix.lib.entities.response

import tv.ralrorix.lib.entities.model.PipLive

/**
 * 画中画直播间列表响应
 */
class PipLivesResponse : BaseResponse() {
    var list: Array<PipLive>? = null
        private set
}
