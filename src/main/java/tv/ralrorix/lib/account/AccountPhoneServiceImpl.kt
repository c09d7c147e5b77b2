/*
 * Keeps the logged-in User in the companion cache sUser, backed by a JSON string under "user" in
 * the SharedPreferences file prefName. login, auth and logout change the cache and the stored JSON
 * together so the two stay in step. Logged-in state also needs isExpired to be false, and
 * isExpired checks the OkHttp cookie jar for cookies on the api/ path of ApiBase.yunxizhiboUrl().
 * Because sUser lives in the companion, every instance shares one cached user.
 */
package tv.ralrorix.lib.account

import android.text.TextUtils
import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson
import okhttp3.Cookie
import okhttp3.HttpUrl
import tv.ralrorix.lib.entities.model.User
import tv.ralrorix.lib.http.ApiBase
import tv.ralrorix.lib.http.HttpClient

/**
 * 帐号服务实现
 */
class AccountPhoneServiceImpl
    : AccountService {

    // Each instance opens its own SPUtils handle, but all of them read the same named file.
    private val pref = SPUtils.getInstance(prefName)

    // Only the user is cleared; cookies stay in the jar, so isExpired gives the same answer as
    // before.
    override fun logout() {
        sUser = null
        pref.remove("user")
    }

    override fun auth(authed: Boolean) {
        // auth(false) does nothing, and auth(true) with no stored user does nothing either; only
        // an existing user is marked AUTH_STATUS_SUCCESS and saved again.
        if (authed) {
            val localUser = localUser
            if (localUser != null) {
                localUser.authStatus = User.AUTH_STATUS_SUCCESS
                pref.put("user", localUser.toJsonString())
                sUser = localUser
            }
        }
    }

    override fun setUserId(userId: Long) {
        TODO("Not yet implemented")
    }

    override fun getUserType(): Int {
        TODO("Not yet implemented")
    }

    override fun setUserType(userType: Int) {
        TODO("Not yet implemented")
    }

    override fun getAuthed(): Boolean {
        TODO("Not yet implemented")
    }

    private var mCookies: List<Cookie>? = null

    override fun setExpired(isExpired: Boolean) {}

    override fun isExpired(): Boolean {
            val jar =  HttpClient.getClient().cookieJar()
            // HttpUrl.parse returns null for a malformed URL, and the !! then throws
            // NullPointerException.
            mCookies = jar.loadForRequest(HttpUrl.parse(ApiBase.yunxizhiboUrl() + "api/")!!)

            // If the jar has no cookies for that URL, the session counts as expired. For example,
            // after the cookies are cleared, isLogged turns false even though a user is still
            // stored.
            return if (mCookies == null || mCookies!!.isEmpty()) {
                true
            } else false
        }

    // Uses the cache first. On a miss it parses the stored JSON once and caches the result; a
    // missing or empty string gives null.
    private val localUser: User?
        get() {
            if (sUser != null) {
                return sUser
            }
            val user = pref.getString("user")
            if (!TextUtils.isEmpty(user)) {
                sUser = Gson().fromJson(user, User::class.java)
                return sUser
            }
            return null
        }

    override fun isAuthed(): Boolean {
        val user = localUser
        // A cached user that has never passed auth(true) is not authed.
        if (user != null && user.authStatus == User.AUTH_STATUS_SUCCESS) {
            return true
        }
        return false
    }


    override fun getLastLoginName(): String? = pref.getString("lastLoginName")
    override fun setLastLoginName(name: String?) {
            // A null name leaves the previously saved value in place; the same holds for the
            // password setter below.
            if (name != null) {
                pref.put("lastLoginName", name)
            }
        }

    override fun getLastLoginPasswd(): String? = pref.getString("lastLoginPasswd")
    override fun setLastLoginPasswd(passwd: String?) {
            if (passwd != null) {
                pref.put("lastLoginPasswd", passwd)
            }
        }

    override fun getEnterPriseName(): String? = null
    override fun setEnterPriseName(s: String?) {}

    // Needs both a stored user and at least one cookie.
    override fun isLogged(): Boolean {
        return localUser != null && !isExpired()
    }

    override fun login(user: Any?) {
        if (user != null) {
            // A non-null argument that is not a User throws ClassCastException; a null argument is
            // ignored.
            val model = user as User
            sUser = model
            pref.put("user", model.toJsonString())
        }
    }

    override fun getUserToken(): String? {
        return null
    }

    override fun getUser(): Any? = localUser
    override fun setUser(user: Any?) {
        }

    override fun getUserId(): Long? {
            val user = localUser
            // The id goes through toLong, and a null user or id gives null.
            return user?.id?.toLong()
        }

    override fun getUserName(): String? {
            val user = localUser
            return if (user != null) {
                user.username
            } else null
        }

    /**
     * 通过当前登录的用户数据，获取手机号
     */
    override fun getUserPhoneNumber(): String? {
            val user = localUser
            return if (user != null) {
                user.number
            } else null
        }

    // Unlike isLogged, this ignores cookies, so it can be false while isLogged is also false.
    override fun isUserLogout(): Boolean = localUser == null

    override fun getNetStreamSaveManager(): NetStreamSaveManager? = null

    companion object {

        private val TAG = "AccountServiceImpl"
        private val prefName = "tv.ralrorix.account"// sp文件名关键字
        private var sUser: User? = null// 对象缓存

    }
}
