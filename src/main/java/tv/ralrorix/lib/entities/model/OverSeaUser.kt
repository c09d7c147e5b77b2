/*
 * Wraps an optional user record made of an integer id and an email.
 */
package tv.ralrorix.lib.entities.model

class OverSeaUser {

    var userInfo: UserInfo? = null

    data class UserInfo(val id: Int, val email: String)

}
