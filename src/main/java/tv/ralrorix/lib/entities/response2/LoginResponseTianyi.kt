/*
 * Wraps a UserInfo payload whose setter is private to this class.
 */
package tv.ralrorix.lib.entities.response2

import tv.ralrorix.lib.entities.response.BaseResponse

class LoginResponseTianyi : BaseResponse() {
    var data: UserInfo? = null
        private set
}
