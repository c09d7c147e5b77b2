/*
 * Application base class that sets up process-wide services at startup. It stores itself in a
 * static field, initializes the utility library, configures logging, creates the overseas account
 * service and installs a crash handler. Other code reaches these through instance() and the
 * accessors, which assume onCreate has already run. The account platform choice is persisted in
 * shared preferences and mirrored in a field.
 */
package tv.ralrorix.lib

import android.app.Application
import android.util.Log
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import tv.ralrorix.lib.account.AccountService
import tv.ralrorix.lib.account.OverSeaAccountService
import tv.ralrorix.lib.account.OverSeaAccountServiceImpl
import tv.ralrorix.lib.common.Constants
import tv.ralrorix.lib.common.SpConstant
import tv.ralrorix.lib.utils.CrashHandler

open class HttpApplication : Application() {


    protected var accountService: AccountService? = null
    private var mCrashHandler: CrashHandler? = null
    private var overSeaAccountService: OverSeaAccountService? = null
    var mAccountPlatform : Int = Constants.USER_PROFILE_RALRORIX_LIVE

    companion object {
        var app : HttpApplication? = null

        fun instance(): HttpApplication {
            // The cast throws if this is called before onCreate has set app.
            return app as HttpApplication
        }
    }

    override fun onCreate() {
        super.onCreate()

        // app is assigned first, so code run by the later setup steps can already call instance().
        app = this

        Utils.init(this)


        initLog()

        overSeaAccountService = OverSeaAccountServiceImpl()

        mCrashHandler = CrashHandler.getInstance()
        mCrashHandler?.init(app, javaClass)

        Log.d("APP_TIANYI", "  LibApplication  " + (accountService == null) + "   " + this + " ")

    }

    fun getAccountPlatform(): Int {
        // Re-reads the persisted value on every call and refreshes the field; defaults to
        // USER_PROFILE_RALRORIX_LIVE when nothing is stored.
        mAccountPlatform = SPUtils.getInstance().getInt(SpConstant.ACCOUNT_PLATFORM, Constants.USER_PROFILE_RALRORIX_LIVE)
        return mAccountPlatform
    }

    fun setAccountPlatform(platform: Int) {
        mAccountPlatform = platform
        // The field and the stored value are updated together, so getAccountPlatform returns the
        // same value after a restart.
        SPUtils.getInstance().put(SpConstant.ACCOUNT_PLATFORM, platform)
    }

    open fun accountService(): AccountService {
        Log.d("APP_TIANYI", "  accountService  " + (accountService == null) + "   " + this)
        // A subclass must assign accountService before this is called; otherwise the non-null
        // assertion throws.
        return accountService!!
    }

    fun overSeaAccountService(): OverSeaAccountService {
        return overSeaAccountService!!
    }

    private fun initLog() {
        // Disables both log output and console output; the resulting configuration string is then
        // passed to LogUtils.d.
        val config  = LogUtils.getConfig()
                .setLogSwitch(false)
                .setConsoleSwitch(false)
                .setGlobalTag(null)
                .setLogHeadSwitch(true)
                .setLog2FileSwitch(false)
                .setDir("")
                .setFilePrefix("")
                .setBorderSwitch(true)
                .setConsoleFilter(LogUtils.V)
                .setFileFilter(LogUtils.V)
                .setStackDeep(1)
                .toString()
        LogUtils.d(config)
    }

}
