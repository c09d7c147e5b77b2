/*
 * Holds an RtmpLive array and a pageCount with private setters, plus a nullable qrcodeUrl that any
 * caller may set.
 */
package tv.ralrorix.lib.entities.response

import tv.ralrorix.lib.entities.model.RtmpLive

/**
 * rtmp列表响应
 */
class RtmpLivesResponce : BaseResponse() {
    var list: Array<RtmpLive>? = null
        private set
    var pageCount = 0
        private set
    var qrcodeUrl: String? = null
}
