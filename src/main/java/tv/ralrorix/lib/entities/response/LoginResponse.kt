/*
 * A response carrying an auth status that defaults to zero, a logo URL and a User, all read-only
 * outside this class.
 */
package tv.ralrorix.lib.entities.response

import tv.ralrorix.lib.entities.model.User

class LoginResponse : BaseResponse() {
    var authStatus: Int = 0
        private set
    var logoUrl: String? = null
        private set
    var user:User? = null
        private set
}
