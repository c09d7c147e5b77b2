/*
 * Uses the same persistence as the Yolo account service but is typed to UserInfo. login writes the
 * user's JSON under "user" and caches it, getUser lazily parses it back with Gson, and isLogged
 * also requires cookies for the API base URL.
 */
package tv.ralrorix.lib.account

import android.text.TextUtils
import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson
import okhttp3.HttpUrl
import tv.ralrorix.lib.entities.model.UserInfo
import tv.ralrorix.lib.http.ApiBase
import tv.ralrorix.lib.http.HttpClient

class OverSeaAccountServiceImpl : OverSeaAccountService {

    private var mUserInfo: UserInfo? = null

    companion object {
        private val prefName = "tv.ralrorix.oversea.account"
        private val TAG = OverSeaAccountServiceImpl::class.java.canonicalName
    }

    private val pref = SPUtils.getInstance(prefName)

    /**
     * A null user is ignored and the current login stays.
     */
    override fun login(user: UserInfo?) {
        if (user != null) {
            pref.put("user", user.toJsonString())
            mUserInfo = user
        }

    }

    override fun logout() {
        mUserInfo = null
        // Only the user is removed; the last login name and password remain saved.
        pref.remove("user")
    }

    override fun isLogged(): Boolean {
        return getUser() != null && !isExpired()
    }

    private fun isExpired(): Boolean {
        // An empty or null cookie list for the base URL means the session has expired.
        val cookieStore = HttpClient.getClient().cookieJar().loadForRequest(HttpUrl.parse(ApiBase.baseUrl())!!)
        return cookieStore == null || cookieStore.isEmpty()
    }

    override fun getUser(): UserInfo? {
        if (mUserInfo != null)
            return mUserInfo
        val userGson = pref.getString("user")
        if (TextUtils.isEmpty(userGson))
            return null
        // The result is cached, so later calls return this object without reading preferences
        // again.
        mUserInfo = Gson().fromJson<UserInfo>(userGson, UserInfo::class.java)
        return mUserInfo
    }

    override fun getLastLoginName(): String? {
        return pref.getString("lastLoginName")
    }

    override fun setLastLoginName(loginName: String?) {
        if (loginName != null)
            pref.put("lastLoginName", loginName)
    }

    override fun getLastLoginPassword(): String? {
        return pref.getString("lastLoginPasswd")
    }

    override fun setLastLoginPassword(lastLoginPassword: String?) {
        if (lastLoginPassword != null)
            pref.put("lastLoginPasswd", lastLoginPassword)
    }

}
