/*
 * Immutable record that pairs an Int id with a non-null UserInfo from this package.
 */
package tv.ralrorix.lib.entities.response

data class UserInfoData(
    val id: Int,
    val userInfo: UserInfo
)
