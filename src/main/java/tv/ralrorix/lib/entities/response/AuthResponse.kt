/*
 * A response that adds two optional strings, which callers can read but this class alone can set.
 */
package tv.ralrorix.lib.entities.response

class AuthResponse : BaseResponse() {
    var bizNo: String? = null
        private set
    var certifyUrl: String? = null
        private set
}
