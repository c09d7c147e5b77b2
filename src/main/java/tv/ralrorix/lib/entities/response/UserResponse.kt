/*
 * Holds an optional User, an authStatus that defaults to 0 and a nullable logoUrl, all with
 * private setters.
 */
package tv.ralrorix.lib.entities.response

import tv.ralrorix.lib.entities.model.User

/**
 * 用户数据响应
 */
class UserResponse : BaseResponse() {
    var user: User? = null
        private set
    var authStatus = 0
        private set
    var logoUrl: String? = null
        private set
}
