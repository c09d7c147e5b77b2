/*
 * These tests drive the start, login, register and reset-password screens through AppDriver
 * against StandInServer. They assert which activity ends up in front, which toasts were shown, and
 * what was stored in SPUtils or the account service. freshInstall runs before each test: it logs
 * out, clears shared prefs and denies every requested permission, so each test starts like a new
 * install. agreed() pre-accepts both agreements for tests that are not about them. register()
 * creates accounts with the same three API calls the register screen makes, reading the SMS code
 * back from StandInServer.
 */
package tv.ralrorix.assistant

import android.content.Intent
import android.content.pm.PackageManager
import com.blankj.utilcode.util.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import tv.ralrorix.assistant.base.App
import tv.ralrorix.lib.await
import tv.ralrorix.lib.common.SpConstant
import tv.ralrorix.lib.http.Api
import tv.ralrorix.lib.http.StandInServer

/**
 * The jobs of the start and account screens, through the app as its manifest joins
 * it, against the stand-in server. Screens are named, not referenced: the driver starts them by name.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartJobsTest {
    /**
     * This package prefix is joined with a simple activity name to build explicit intents, in
     * open() and wherever a test reopens LoginActivity.
     */
    private val screens = "tv.ralrorix.assistant.activity."
    /**
     * There is one driver per test. A test that needs a second launch makes a new AppDriver, and
     * later checks then read from that new driver.
     */
    private val app = AppDriver()

    /** The app as just installed: the statics of an earlier test's app are cleared. */
    @Before
    fun freshInstall() {
        StandInServer.start()
        App.instance().accountService().logout()
        SPUtils.getInstance().clear()
        // Denies every permission the manifest requests, as read through GET_PERMISSIONS. The !!
        // fails if none are declared. Tests then grant or refuse them through answerPermissions.
        shadowOf(app.app).denyPermissions(*app.app.packageManager.getPackageInfo(app.app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
    }

    private fun open(screen: String) = app.open(Intent().setClassName(app.app, screens + screen))

    /** A user of the stand-in server, registered through the app's API as the register screen does. */
    private fun register(number: String, password: String) {
        // Each step is awaited and unwrapped with getOrThrow, so a failing call stops the test at
        // that step. The SMS code can only be read after sendRegisterSms has asked for it.
        Api.instance().sendRegisterSms(number).await().getOrThrow()
        Api.instance().checkSmsCode(number, StandInServer.smsCode(number)).await().getOrThrow()
        // The username is "u" followed by the number, which is why loginWithPhoneAndPassword
        // expects "u13800000051".
        Api.instance().assistantChannelRegister("u$number", password, "", number, "", "APP", "DouYin").await().getOrThrow()
    }

    /**
     * Sets both agreement flags in SPUtils so the splash and login screens skip their agreement
     * prompts.
     */
    private fun agreed() {
        SPUtils.getInstance().put("read_xieyi", true)
        SPUtils.getInstance().put(SpConstant.SERVICE_AGREEMENT, true)
    }

    @Test
    fun agreementOnTheSplash() {
        app.launch().answerPermissions(true).tapText("《隐私政策》")
        assertEquals("WebActivity", app.activity.javaClass.simpleName)
        assertTrue(app.texts().contains("web page: https://static.provider.example/docs/privacy-policy.html"))
        // getBoolean defaults to true below, so reading false proves that cancelling stored false
        // rather than leaving the key unset.
        app.back().tap("tv_cancel")
        assertFalse(SPUtils.getInstance().getBoolean("read_xieyi", true))
        assertTrue(app.activity.isFinishing)

        // Nothing has been agreed yet, so a new launch asks again, and tapping tv_next stores the
        // flag as true.
        AppDriver().launch().tap("tv_next")
        assertTrue(SPUtils.getInstance().getBoolean("read_xieyi"))
    }

    @Test
    fun routingByLoginState() {
        agreed()
        app.launch().answerPermissions(true)
        assertEquals("SplashActivity", app.activity.javaClass.simpleName)
        // 1500 ms covers the splash delay. With no stored user, the route leads to LoginActivity.
        app.waitMs(1500)
        assertEquals("LoginActivity", app.activity.javaClass.simpleName)

        register("13800000021", "secret1")
        // Storing the user returned by the API login in the account service is enough for the next
        // launch to route to LivesActivity.
        App.instance().accountService().login(Api.instance().login("13800000021", "secret1").await().getOrThrow().user)
        val next = AppDriver().launch().waitMs(1500)
        assertEquals("LivesActivity", next.activity.javaClass.simpleName)
    }

    @Test
    fun splashLeftBeforeItsDelayOpensNothing() {
        agreed()
        // The app goes back after 1000 ms, then waits another 1500 ms. That is longer than
        // routingByLoginState needs, yet the destroyed splash is still the current activity, so
        // the delayed route opened no screen.
        app.launch().answerPermissions(true).waitMs(1000).back().waitMs(1500)
        assertEquals("SplashActivity", app.activity.javaClass.simpleName)
        assertTrue(app.activity.isDestroyed)
    }

    @Test
    fun refusedPermissionsShowTheWarning() {
        app.launch().answerPermissions(false)
        assertTrue(app.texts().contains("请开启必要权限，否则会影响应用功能使用！是否前往设置页面设置权限？"))
    }

    @Test
    fun loginAfterAClosedLoginStillWarnsOnRefusedPermissions() {
        agreed()
        open("LoginActivity").back()
        assertTrue(app.activity.isDestroyed)
        // A second driver opens a new LoginActivity after the first one is destroyed. Refusing
        // permissions must still bring up the warning dialog.
        val again = AppDriver().open(Intent().setClassName(app.app, screens + "LoginActivity")).answerPermissions(false)
        assertTrue(again.texts().contains("警告！"))
    }

    @Test
    fun serviceAgreementOnLogin() {
        open("LoginActivity").answerPermissions(true)
        assertTrue(app.texts().contains("用户服务协议"))
        // Refusing the agreement shows a toast and keeps the dialog up. Accepting it closes the
        // dialog, and that choice is stored, so a new LoginActivity on another driver no longer
        // shows it.
        app.tapText("不同意")
        assertEquals(listOf("需要同意用户服务协议和隐私权政策才能使用本应用"), app.toasts)
        app.tapText("同意")
        assertFalse(app.texts().contains("用户服务协议"))
        assertFalse(AppDriver().open(Intent().setClassName(app.app, screens + "LoginActivity")).texts().contains("用户服务协议"))
    }

    @Test
    fun loginWithPhoneAndPassword() {
        agreed()
        register("13800000051", "secret1")
        open("LoginActivity").answerPermissions(true)
            .type("et_login_account", "13800000051").type("et_login_password", "wrong1").tap("et_login")
        assertEquals("LoginActivity", app.activity.javaClass.simpleName)
        assertEquals(1, app.toasts.size)
        // After a failed login the button is enabled again, so a second tap can be made.
        assertTrue(app.view("et_login").isEnabled)

        (app.view("et_login_password") as android.widget.EditText).setText("")
        app.type("et_login_password", "secret1").tap("et_login")
        assertEquals("LivesActivity", app.activity.javaClass.simpleName)
        assertEquals("u13800000051", App.instance().accountService().userName)
    }

    @Test
    fun registerWithSmsCode() {
        agreed()
        open("DouyinRegisterActivity").type("et_register_account", "13800000061").tap("ct_register")
        assertEquals(listOf("验证码已发送"), app.toasts)
        // Tapping for a code starts a countdown at 60s. After 60000 ms the button shows its
        // original label again.
        assertEquals("60s", (app.view("ct_register") as android.widget.TextView).text.toString())
        app.waitMs(60000)
        assertEquals("获取验证码", (app.view("ct_register") as android.widget.TextView).text.toString())

        app.type("et_register_code", StandInServer.smsCode("13800000061")).type("et_register_nick_name", "anchor61")
            .type("et_register_password", "secret1").type("et_register_password_again", "secret2").tap("et_register")
        assertEquals("两次输入的密码不一致", app.toasts.last())
        (app.view("et_register_password_again") as android.widget.EditText).setText("")
        app.type("et_register_password_again", "secret1").tap("et_register")
        assertEquals("LivesActivity", app.activity.javaClass.simpleName)
        // lastLoginName holds the phone number, not the "u"-prefixed username.
        assertEquals("13800000061", App.instance().accountService().lastLoginName)
        // the password goes in the request's body, not in its address
        assertTrue(StandInServer.requested("POST /api/user/registration"))
    }

    @Test
    fun registerChecksPhoneThenPasswordLength() {
        // "1380000" has 7 digits, so the phone check fails first even though the 3-character
        // password is also too short.
        open("DouyinRegisterActivity").type("et_register_account", "1380000").type("et_register_code", "123456")
            .type("et_register_nick_name", "anchor").type("et_register_password", "abc").type("et_register_password_again", "abc")
            .tap("et_register")
        assertEquals("请输入正确的手机号", app.toasts.last())
        // Appending "0062" gives "13800000062", which has 11 digits. The phone check then passes
        // and the password length check fails on "abc".
        app.type("et_register_account", "0062").tap("et_register")
        assertEquals("密码长度不能少于6位", app.toasts.last())
        assertEquals("DouyinRegisterActivity", app.activity.javaClass.simpleName)
    }

    @Test
    fun resetPassword() {
        agreed()
        register("13800000071", "secret1")
        open("ResetActivity").type("et_reset_account", "13800000071").tap("ct_reset_get_code")
        app.type("et_reset_code", StandInServer.smsCode("13800000071"))
            .type("et_reset_password", "newpass1").type("et_reset_password_again", "newpass1").tap("et_reset_and_login")
        assertEquals("LivesActivity", app.activity.javaClass.simpleName)
        // The new password is checked straight against the API, independent of the screen's own
        // login.
        assertTrue(Api.instance().login("13800000071", "newpass1").await().isSuccess)
        assertTrue(StandInServer.requested("POST /api/user/reset-password"))
    }

    @Test
    fun webPages() {
        open("DouyinRegisterActivity").tap("tv_register_regulations")
        assertEquals("WebActivity", app.activity.javaClass.simpleName)
        // The web screen's texts() holds only the page line, so the list has exactly one entry.
        assertEquals(listOf("web page: http://b.example/business/help/agreement-violation"), app.texts())
        app.back()
        assertEquals("DouyinRegisterActivity", app.activity.javaClass.simpleName)
    }
}
