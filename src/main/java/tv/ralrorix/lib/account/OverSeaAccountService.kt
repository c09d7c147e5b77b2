/*
 * Contract for a single signed-in UserInfo plus the last login name and password kept between
 * sessions.
 */
package tv.ralrorix.lib.account

import tv.ralrorix.lib.entities.model.UserInfo

interface OverSeaAccountService {

    fun login(user: UserInfo?)

    fun logout()

    fun isLogged(): Boolean

    fun getUser(): UserInfo?

    fun getLastLoginName(): String?

    fun setLastLoginName(loginName: String?)

    fun getLastLoginPassword(): String?

    fun setLastLoginPassword(lastLoginPassword: String?)

}
