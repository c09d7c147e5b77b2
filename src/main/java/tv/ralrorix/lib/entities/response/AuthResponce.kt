/*
 * Response body with two optional strings, bizNo and certifyUrl, both null by default.
 */
package tv.ralrorix.lib.entities.response

class AuthResponce : BaseResponse() {
    val bizNo: String? = null
    val certifyUrl: String? = null

}
