/*
 * Holds optional OverSeaUser data behind a private setter.
 */
package tv.ralrorix.lib.entities.response

import tv.ralrorix.lib.entities.model.OverSeaUser

/**
 * 获取当前用户信息
 */

class OverSeaGetUserResponse : BaseResponse() {
    var data: OverSeaUser? = null
        private set
}
