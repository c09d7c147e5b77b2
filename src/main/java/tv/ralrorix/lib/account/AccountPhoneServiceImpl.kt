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

    private val pref = SPUtils.getInstance(prefName)

    override fun logout() {
        sUser = null
        pref.remove("user")
    }

    override fun auth(authed: Boolean) {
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

    override var isExpired: Boolean = false
        get() {
            val jar =  HttpClient.getClient().cookieJar()
            mCookies = jar.loadForRequest(HttpUrl.parse(ApiBase.yunxizhiboUrl() + "api/")!!)

            return if (mCookies == null || mCookies!!.isEmpty()) {
                true
            } else false
        }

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
        if (sUser != null && sUser!!.authStatus == User.AUTH_STATUS_SUCCESS) {
            return true
        }
        return false
    }


    override var lastLoginName: String?
        get() = pref.getString("lastLoginName")
        set(name) {
            if (name != null) {
                pref.put("lastLoginName", name)
            }
        }

    override var lastLoginPasswd: String?
        get() = pref.getString("lastLoginPasswd")
        set(passwd) {
            if (passwd != null) {
                pref.put("lastLoginPasswd", passwd)
            }
        }

    override var enterPriseName: String?
        get() = null
        set(s) {}

    override fun isLogged(): Boolean {
        return localUser != null && !isExpired
    }

    override fun login(user: Any?) {
        if (user != null) {
            val model = user as User
            sUser = model
            pref.put("user", model.toJsonString())
        }
    }

    override fun getUserToken(): String? {
        return null
    }

    override var user: Any?
        get() = localUser
        set(user) {
        }

    override val userId: Long?
        get() {
            val user = localUser
            return user?.id
        }

    override val userName: String?
        get() {
            val user = localUser
            return if (user != null) {
                user.username
            } else null
        }

    /**
     * 通过当前登录的用户数据，获取手机号
     */
    override val userPhoneNumber: String?
        get() {
            val user = localUser
            return if (user != null) {
                user.number
            } else null
        }

    override val isUserLogout: Boolean
        get() = localUser == null

    override val netStreamSaveManager: NetStreamSaveManager?
        get() = null

    companion object {

        private val TAG = "AccountServiceImpl"
        private val prefName = "tv.ralrorix.account"// sp文件名关键字
        private var sUser: User? = null// 对象缓存

    }
}
