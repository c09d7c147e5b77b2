/*
 * Carries optional UserInfoData that any caller may set, null by default.
 */
package tv.ralrorix.lib.entities.response

class UserInfoResponse : BaseResponse() {
    var data: UserInfoData? = null
}
