/*
 * Stores a UserInfo account in its own SPUtils preference file and caches it in a companion field
 * shared by every instance. Most getters read fields of that cached user and return null, or type
 * 1, when none is stored. Expiry is a plain flag set by setExpired, with no cookie check. The
 * class is also its own NetStreamSaveManager, so the per-room stream methods pass calls on to the
 * cached UserInfo object.
 */
package tv.ralrorix.lib.account

import android.text.TextUtils

import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson

import tv.ralrorix.lib.entities.response2.UserInfo

class AccountTianyiServiceImpl : AccountService, NetStreamSaveManager {

    companion object {
        private const val TAG: String = "AccountServiceImpl"
        private const val prefName = "tv.tianyi.account"

        /**
         * Shared by all instances; null means not yet loaded or logged out.
         */
        private var sUser: UserInfo? = null
    }

    private val pref = SPUtils.getInstance(prefName)
    /**
     * Starts false, so a stored user counts as logged in until setExpired(true) is called.
     */
    private var isExpired: Boolean = false

    override fun logout() {
        sUser = null
        // Removing the JSON as well as the cache stops getLocalUser from reloading the user.
        pref.remove("user")
    }

    override fun isLogged(): Boolean {
        return getLocalUser() != null && !isExpired()
    }

    override fun isAuthed(): Boolean {
        // Compares the user's certStatus with the enterprise success constant; with no user the
        // result is null, so this returns false.
        return getLocalUser()?.certStatus == UserInfo.ENTERPRISE_AUTH_SUCCESS
    }

    override fun getAuthed(): Boolean {
        TODO("Not yet implemented")
    }

    override fun auth(authed: Boolean) {}

    override fun setExpired(isExpired: Boolean) {
        this.isExpired = isExpired
    }

    override fun isExpired(): Boolean {
        return isExpired
    }

    private fun getLocalUser(): UserInfo? {
        if (sUser != null) {  //内存里面有值直接返回
            return sUser
        }

        val u = pref.getString("user")
        if (TextUtils.isEmpty(u)) return null

        // Parsed only on the first read after startup or logout; later reads return the cached
        // object.
        sUser = Gson().fromJson(u, UserInfo::class.java)

        return sUser
    }

    override fun setUser(value: Any?) {
    }

    override fun getLastLoginName(): String? {
        return pref.getString("lastLoginName")
    }

    override fun setLastLoginName(loginName: String?) {
        // Null names are ignored, so the earlier stored value stays.
        if (loginName != null) {
            pref.put("lastLoginName", loginName)
        }
    }

    override fun getLastLoginPasswd(): String? {
        return pref.getString("lastLoginPasswd")
    }

    override fun setLastLoginPasswd(loginPasswd: String?) {
        if (loginPasswd != null) {
            pref.put("lastLoginPasswd", loginPasswd)
        }
    }

    override fun login(user: Any?) {
        if (user == null) return
        // A non-null argument that is not a UserInfo throws ClassCastException here.
        val u = user as UserInfo
        pref.put("user", u.toJsonString())
        sUser = u
    }

    override fun getUserId(): Long? {
        val user = getLocalUser()
        if (user == null) return null
        return user.userId
    }

    override fun getUserPhoneNumber(): String? {
        val user = getLocalUser()
        if (user == null) return null
        return user.mobile
    }

    override fun setUserId(userId: Long) {

    }

    override fun isUserLogout(): Boolean {
        val user = getLocalUser()
        return user == null
    }

    override fun getUserName(): String? {
        val user = getLocalUser()
        // nailName is what this service reports as the user name.
        return if (user == null) null else user.nailName
    }

    override fun getUser(): Any? {
        TODO("not implemented")
    }

    override fun getEnterPriseName(): String? {
        val user = getLocalUser()
        if (user != null) {
            // Returns null when there is no user or the user has no enterprise object.
            val entPrise = user.enterprise
            if (entPrise != null) {
                return entPrise.enterpriseName
            }
        }
        return null
    }

    /**
     * The name is only set when an enterprise object exists, but the JSON is rewritten whenever a
     * user exists.
     */
    override fun setEnterPriseName(name: String?) {
        val user = getLocalUser()
        if (user != null) {
            val entPrise = user.enterprise
            if (entPrise != null) {
                entPrise.enterpriseName = name
            }
        }
        if (user != null) {
            pref.put("user", user.toJsonString())
        }
    }

    override fun getUserToken(): String? {
        val user = getLocalUser()
        return user?.loginToken
    }

    override fun getUserType(): Int {
        val user = getLocalUser()
        if (user != null) {
            // level is reported as the user type; 1 when no user is stored.
            return user.level
        }
        return 1
    }

    override fun setUserType(userType: Int) {

    }

    /**
     * Returns this same instance, so callers reach the stream methods below through it.
     */
    override fun getNetStreamSaveManager(): NetStreamSaveManager? {
        return this
    }

    /**
     * Returns null when no user is stored; otherwise the result comes from UserInfo.
     */
    override fun getSavedNetStreamByRoom(roomId: String, streamId: Int): String? {
        val user = getLocalUser()
        return user?.getSavedNetStreamByRoom(roomId, streamId)
    }

    /**
     * Does nothing without a stored user. The change is made on the cached UserInfo, and no
     * pref.put follows it here.
     */
    override fun saveNetStreamByRoom(roomId: String, streamId: Int, url: String) {
        val user = getLocalUser()
        if (user != null) {
            user.saveNetStreamByRoom(roomId, streamId, url)
        }
    }

    override fun removeNetStreamByRoom(roomId: String, streamId: Int) {
        val user = getLocalUser()
        if (user != null) {
            // Like saveNetStreamByRoom, this only acts on the cached object when a user exists.
            user.removeNetStreamByRoom(roomId, streamId)
        }
    }

    override fun clearNetStreamByRoom(roomId: String) {
        val user = getLocalUser()
        if (user != null) {
            // Clears every stream for the room through the cached user; it does nothing when none
            // is stored.
            user.clearNetStreamByRoom(roomId)
        }
    }
}
