/*
 * Holds an AllBindList and a nullable Long time; outside code can read both but set neither.
 */
package tv.ralrorix.lib.entities.response

import tv.ralrorix.lib.entities.model.AllBindList

/**
 * 全部绑定直播地址列表
 */

class OverSeaAllBindListResponse : BaseResponse() {
    var data: AllBindList? = null
        private set
    var time: Long? = null
        private set
}
