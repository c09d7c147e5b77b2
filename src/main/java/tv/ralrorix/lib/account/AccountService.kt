package tv.ralrorix.lib.account

interface AccountService {

    var lastLoginName: String?

    var lastLoginPasswd: String?

    fun isLogged(): Boolean

    fun login(user: Any?)

    var user: Any?

    var enterPriseName : String?

    fun logout()

    fun getUserToken(): String?

    val userId: Long?

    val userName: String?

    fun setUserId(userId: Long)

    /**
     * 得到当前的用户手机号
     */
    val userPhoneNumber: String?

    val isUserLogout: Boolean

    fun getAuthed():Boolean;

    fun isAuthed():Boolean;

    fun auth(authed: Boolean);

    fun getUserType():Int

    fun setUserType(userType:Int);

    var isExpired: Boolean

    val netStreamSaveManager : NetStreamSaveManager?

}
