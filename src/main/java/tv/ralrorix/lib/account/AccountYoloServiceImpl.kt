/*
 * Keeps the signed-in account: login stores a UserInfo as JSON in a named preferences store and
 * caches it, and getUser serves the cache or parses the stored JSON with Gson. isLogged needs both
 * a user and at least one cookie for the API base URL in the HTTP client's cookie jar. Its
 * preferences name and keys match OverSeaAccountServiceImpl, so both classes read and write the
 * same saved user and last login name.
 */
package tv.ralrorix.lib.account

import android.text.TextUtils
import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson
import okhttp3.HttpUrl
import tv.ralrorix.lib.entities.model.UserInfo
import tv.ralrorix.lib.http.ApiBase
import tv.ralrorix.lib.http.HttpClient

class AccountYoloServiceImpl : AccountService {

    private var user: Any? = null
    private var userId: Long? = null
    private var mUserInfo: UserInfo? = null
    /**
     * Starts true, so isAuthed reports true until auth(false) is called.
     */
    private var isAuthed: Boolean = true


    companion object {
        private val prefName = "tv.ralrorix.oversea.account"
        private val TAG = OverSeaAccountServiceImpl::class.java.canonicalName
    }

    private val pref = SPUtils.getInstance(prefName)

    override fun login(user: Any?) {
        // A null or non-UserInfo argument is ignored and the current user stays.
        if (user != null && user is UserInfo) {
            pref.put("user", user.toJsonString())
            mUserInfo = user
        }
    }

    override fun logout() {
        mUserInfo = null
        // Clears the cached ID too, so getUserId returns null until the next user load or
        // setUserId call.
        userId = null
        pref.remove("user")
        pref.remove("lastLoginName")
    }

    override fun isLogged(): Boolean {
        // getUser may load the user from preferences, and the cookie check runs only when a user
        // exists.
        return getUser() != null && !isExpired()
    }

    override fun setExpired(isExpired: Boolean) {
        this.isExpired = isExpired
    }

    private var isExpired = false
    override fun isExpired(): Boolean {
        // An empty or null cookie list counts as expired, and the !! throws if the base URL cannot
        // be parsed.
        val cookieStore = HttpClient.getClient().cookieJar().loadForRequest(HttpUrl.parse(ApiBase.baseUrl())!!)
        return cookieStore == null || cookieStore.isEmpty()
    }

    override fun setUser(user: Any?) {
        this.user = user
    }

    override fun getUser(): Any? {
        if (mUserInfo != null)
            return mUserInfo
        val userGson = pref.getString("user")
        // Missing or empty saved text means there is no user.
        if (TextUtils.isEmpty(userGson))
            return null
        mUserInfo = Gson().fromJson<UserInfo>(userGson, UserInfo::class.java)
        // Also fills userId from the loaded user's id.
        userId = mUserInfo?.id?.toLong()
        return mUserInfo
    }

    override fun getLastLoginName(): String? {
        return pref.getString("lastLoginName")
    }

    override fun setLastLoginName(loginName: String?) {
        if (loginName != null)
            pref.put("lastLoginName", loginName)
    }

    override fun getLastLoginPasswd(): String? {
        return pref.getString("lastLoginPasswd")
    }

    override fun setLastLoginPasswd(lastLoginPassword: String?) {
        if (lastLoginPassword != null)
            pref.put("lastLoginPasswd", lastLoginPassword)
    }

    override fun isAuthed(): Boolean {
        return this.isAuthed
    }

    fun setAuthed(isAuthed: Boolean) {
        this.isAuthed = isAuthed
    }

    override fun auth(authed: Boolean) {
        setAuthed(authed)
    }

    override fun getUserId(): Long? {
        if (mUserInfo != null) {
            // A zero id does not overwrite userId, so a value from setUserId is kept; the !!
            // throws if the cached user's id is null.
            if (mUserInfo?.id!!.toLong() != 0.toLong())
                userId = mUserInfo?.id!!.toLong()
        }

        return userId
    }

    override fun setUserId(userId: Long) {
        this.userId = userId
    }



    override fun getUserPhoneNumber(): String? {
        TODO("not implemented")
    }

    override fun getEnterPriseName(): String? {
        TODO("not implemented")
    }

    override fun setEnterPriseName(name: String?) {
        TODO("not implemented")
    }

    override fun isUserLogout(): Boolean {
        TODO("not implemented")
    }

    override fun getUserName(): String? {
        TODO("not implemented")
    }


    override fun getUserToken(): String? {
        TODO("not implemented")
    }

    override fun getNetStreamSaveManager(): NetStreamSaveManager? {
        TODO("not implemented")
    }

    override fun getAuthed(): Boolean {
        TODO("Not yet implemented")
    }

    override fun getUserType(): Int {
        return 1
    }

    override fun setUserType(userType: Int) {

    }


}
