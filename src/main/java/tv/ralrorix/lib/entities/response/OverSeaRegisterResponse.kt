/*
 * Holds optional RegisterInfo data behind a private setter.
 */
package tv.ralrorix.lib.entities.response

import tv.ralrorix.lib.entities.model.RegisterInfo

/**
 * 注册响应
 */

class OverSeaRegisterResponse : BaseResponse() {
    var data: RegisterInfo? = null
        private set
}
