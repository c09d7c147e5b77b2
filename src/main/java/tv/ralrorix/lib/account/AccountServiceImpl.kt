/*
 * Keeps the signed-in User for an account service. The user is cached in a companion field shared
 * by every instance and persisted as JSON under "user" in its own SPUtils preference file. Reads
 * go through getLocalUser, which returns the cached object or parses the stored JSON once. Being
 * logged in needs both a stored user and at least one cookie in the HTTP client's jar for the API
 * path. Login saves the first such cookie through SpHelper, and logout removes it, clears the user
 * and raises virtual camera reset flags.
 */
package tv.ralrorix.lib.account

import android.text.TextUtils
import android.util.Log

import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson

import okhttp3.Cookie
import okhttp3.HttpUrl

import tv.ralrorix.lib.common.SpConstant
import tv.ralrorix.lib.entities.model.User
import tv.ralrorix.lib.http.ApiBase
import tv.ralrorix.lib.http.HttpClient
import tv.ralrorix.lib.http.YxSerializableCookie
import tv.ralrorix.lib.log.LogServiceUtil
import tv.ralrorix.lib.utils.sphelper.SpHelper

class AccountServiceImpl : AccountService {

    companion object {
        private const val TAG: String = "AccountServiceImpl"
        private const val prefName = "tv.ralrorix.account"

        /**
         * Lives in the companion, so all instances see the same cached user; null means not loaded
         * yet or logged out.
         */
        private var sUser: User? = null
    }

    private val pref = SPUtils.getInstance(prefName)
    private var isExpired: Boolean = false
    /**
     * Overwritten on every isExpired call with the cookies the jar returns for the API URL.
     */
    private var mCookies: List<Cookie>? = null

    override fun logout() {
        // Logged before sUser is cleared so the name is still available; with no cached user,
        // Kotlin's nullable concatenation gives "null logout".
        LogServiceUtil.log("user", "", sUser?.username + " logout")
        LogServiceUtil.setUserId("")
        // Clearing both the cache and the stored JSON is needed, otherwise getLocalUser would
        // reload the user from preferences.
        sUser = null
        pref.remove("user")
        resetVirtualCameraConfig()
    }

    private fun resetVirtualCameraConfig() {
        // Removes the cookie saved by login and stores two flags as the string "true" for other
        // code to read.
        SpHelper.removeString("cookies")
        SpHelper.save("clearVirtualCameraTexture", "true")
        SpHelper.save("virtualCameraResetControllers", "true")
    }

    override fun isLogged(): Boolean {
        // A stored user with an empty cookie jar still counts as not logged.
        return getLocalUser() != null && !isExpired()
    }

    override fun isAuthed(): Boolean {
        // With no stored user the safe call yields null, which never equals the success constant,
        // so the result is false.
        return getLocalUser()?.authStatus == User.AUTH_STATUS_SUCCESS
    }

    override fun auth(authed: Boolean) {
        // Only true has an effect; auth(false) leaves the stored status as it was.
        if (authed) {
            val user = getLocalUser()
            if (user != null) {
                user.authStatus = User.AUTH_STATUS_SUCCESS
                pref.put("user", user.toJsonString())
                sUser = user
            }
        }
    }

    override fun setExpired(isExpired: Boolean) {
        this.isExpired = isExpired
    }

    override fun isExpired(): Boolean {
        // The parse result is forced non-null, so a base URL that okhttp cannot parse throws here.
        mCookies = HttpClient.getClient().cookieJar().loadForRequest(HttpUrl.parse(ApiBase.yunxizhiboUrl() + "api/")!!) as List<Cookie>
        // Expired means the jar holds no cookie at all for that URL.
        return if (mCookies == null || mCookies!!.isEmpty()) true else false
    }

    private fun getLocalUser(): User? {
        if (sUser != null) {  //内存里面有值直接返回
            return sUser
        }

        val u = pref.getString("user")
        if (TextUtils.isEmpty(u)) return null

        // Parsed once; later calls return the cached object without touching preferences.
        sUser = Gson().fromJson(u, User::class.java)

        return sUser
    }

    override fun setUser(value: Any?) {
    }

    override fun getLastLoginName(): String? {
        return pref.getString("lastLoginName")
    }

    override fun setLastLoginName(loginName: String?) {
        // A null name is ignored and the earlier value stays.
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
        // Any argument that is not a User throws ClassCastException here.
        val u = user as User
        pref.put("user", u.toJsonString())
        sUser = u

        LogServiceUtil.setUserId(sUser?.username!!)
        LogServiceUtil.log("user", "", sUser?.username + " login  :  " + sUser?.toJsonString())
        // Reads the jar right after login and persists only the first cookie, encoded, under the
        // same "cookies" key that logout removes.
        val cookies: List<Cookie> = HttpClient.getClient().cookieJar().loadForRequest(HttpUrl.parse(ApiBase.yunxizhiboUrl() + "api/")!!) as List<Cookie>
        SpHelper.save("cookies", YxSerializableCookie().encode(cookies[0]))
        Log.d("dev-cookie-login", "cookies[0]=      ${cookies[0].name()}")
    }

    override fun getUserId(): Long? {
        val user = getLocalUser()
        if (user == null) return null
        return user.id.toLong()
    }

    override fun getUserPhoneNumber(): String? {
        val user = getLocalUser()
        if (user == null) return null
        return user.number
    }

    /**
     * Works on the default SPUtils file, not prefName, where a missing long reads as -1L. If both
     * ids are missing, userId becomes the local id. If only the local id exists, it is copied to
     * the server id and userId is ignored. If only the server id exists, nothing changes.
     */
    override fun setUserId(userId: Long) {
        var localUserId = SPUtils.getInstance().getLong(SpConstant.USERID_LOCAL)
        var serverUserId = SPUtils.getInstance().getLong(SpConstant.USERID_SERVER)

        if (localUserId == -1L && serverUserId == -1L) { //两个都是-1L，保存本地值
            SPUtils.getInstance().put(SpConstant.USERID_LOCAL, userId)
        }

        if (localUserId != -1L && serverUserId == -1L) {    //把本地保存的值赋给服务器保存的值
            SPUtils.getInstance().put(SpConstant.USERID_SERVER, localUserId)
        }

        // Example: calls with 5, 7, 7, 7 give local=5; then server=5; then server=7 because the
        // two ids were equal; then local=7 because 5 and 7 differ.
        if (localUserId != -1L && serverUserId != -1L) {    //正常更新
            if (localUserId != serverUserId) {
                SPUtils.getInstance().put(SpConstant.USERID_LOCAL, userId)
            } else {
                SPUtils.getInstance().put(SpConstant.USERID_SERVER, userId)
            }
        }
    }

    override fun isUserLogout(): Boolean {
        val user = getLocalUser()
        // Only checks for a stored user, so unlike isLogged it ignores cookies.
        return user == null
    }

    override fun getUserName(): String? {
        val user = getLocalUser()
        return if (user == null) null else user.username
    }

    override fun getUser(): Any? {
        TODO("not implemented")
    }

    override fun getEnterPriseName(): String? {
        return null
    }

    override fun setEnterPriseName(name: String?) {

    }

    override fun getUserToken(): String? {
        return null
    }

    override fun getUserType(): Int {
        val user = getLocalUser()
        if (user != null) {
            return user.userType
        }
        // Without a stored user the type defaults to 1.
        return 1
    }

    override fun setUserType(userType: Int) {
        val user = getLocalUser()
        if (user != null) {
            user.userType = userType
            // sUser needs no reassignment because getLocalUser returned the cached object itself,
            // which was changed in place.
            pref.put("user", user.toJsonString())
        }
    }

    override fun getNetStreamSaveManager(): NetStreamSaveManager? {
        return null
    }

    /**
     * Unlike isAuthed, this re-parses the stored JSON and replaces sUser with it, so unsaved
     * in-memory changes are lost. The earlier getLocalUser result only decides whether a user
     * exists.
     */
    override fun getAuthed(): Boolean {
        val user = getLocalUser()
        val u = SPUtils.getInstance(prefName).getString("user")
        if (!TextUtils.isEmpty(u)) {
            sUser = Gson().fromJson(u, User::class.java)
            return if (user != null) {
                sUser!!.authStatus == User.AUTH_STATUS_SUCCESS
            } else {
                false
            }
        } else {
            return false
        }
    }
}
