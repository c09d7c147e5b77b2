/*
 * Holds a BindAccountList and a nullable Long time, each with a private setter.
 */
package tv.ralrorix.lib.entities.response

import tv.ralrorix.lib.entities.model.BindAccountList

/**
 * 社媒绑定账号列表
 */

class OverSeaBindListResponse : BaseResponse() {
    var data: BindAccountList? = null
        private set
    var time: Long? = null
        private set
}
