/*
 * Immutable user record with a non-null email and an Int id.
 */
package tv.ralrorix.lib.entities.response

data class UserInfo(
    val email: String,
    val id: Int
)
