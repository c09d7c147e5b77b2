/*
 * Base Application that stores itself in the companion field app, then sets up Utils, LogUtils,
 * the oversea account service, CrashHandler and the system platform value in onCreate.
 * accountService and ralrorixLogService are protected and are never assigned here.
 * accountService() and logService() unwrap them with !!, so each throws until a subclass sets the
 * field. instance() casts app, so it fails if it is called before onCreate has run.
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
import tv.ralrorix.lib.log.LogSerice
import tv.ralrorix.lib.utils.CrashHandler
import tv.ralrorix.lib.utils.SystemPropertiesProxy

open class LibApplication : Application() {

    /**
     * CrashHandler
     */
    private var mCrashHandler: CrashHandler? = null

    private var overSeaAccountService: OverSeaAccountService? = null

    protected var accountService: AccountService? = null
    protected var ralrorixLogService: LogSerice? = null

    private var mSystemPlatform: String? = null

    /**
     * 用户登录的平台信息
     */
    var mAccountPlatform = Constants.USER_PROFILE_RALRORIX_LIVE

    override fun onCreate() {
        super.onCreate()
        // app is set before everything else so that instance() works for the code that runs later
        // in onCreate, including the CrashHandler init below.
        app = this

        Utils.init(this)
        // LogUtils
        initLog()

        //海外版帐号服务管理类
        overSeaAccountService = OverSeaAccountServiceImpl()

        //CrashHandler初始化
        mCrashHandler = CrashHandler.getInstance()
        // javaClass is the runtime class, so a subclass passes its own class, not LibApplication.
        mCrashHandler?.init(app, javaClass)

        // 拿到系统设置信息
        mSystemPlatform = SystemPropertiesProxy.get(Constants.SYSTEM_PLATFORM_TYPE)


        // Logs whether a subclass has set accountService by the time this onCreate finishes.
        Log.d("APP_TIANYI", "  LibApplication  " + (accountService == null) + "   "+this+" ")
    }

    /**
     * The value is written to SPUtils under SpConstant.ACCOUNT_PLATFORM, but onCreate never reads
     * it back, so on a fresh start mAccountPlatform is USER_PROFILE_RALRORIX_LIVE again until this
     * is called.
     */
    fun setAccountPlatform(platform: Int) {
        mAccountPlatform = platform
        SPUtils.getInstance().put(SpConstant.ACCOUNT_PLATFORM, platform)
    }

    /**
     * 帐号服务管理类
     */
    open fun accountService(): AccountService {
        Log.d("APP_TIANYI", "  accountService  " + (accountService == null) + "   "+this)
        return accountService!!
    }

    /**
     * 日志上报服务管理类
     */
    open fun logService(): LogSerice {
        return ralrorixLogService!!
    }

    /**
     * 海外版帐号服务管理类
     */
    fun overSeaAccountService(): OverSeaAccountService {
        return overSeaAccountService!!
    }

    private fun initLog() {
        // With setLogSwitch(false) and setConsoleSwitch(false), LogUtils prints nothing to the
        // console or to a file. That includes the config dump on the next line, so the other
        // settings only matter once the switch is turned on.
        val config = LogUtils.getConfig()
                .setLogSwitch(false)// 设置 log 总开关，包括输出到控制台和文件，默认开
                .setConsoleSwitch(false)// 设置是否输出到控制台开关，默认开
                .setGlobalTag(null)// 设置 log 全局标签，默认为空
                // 当全局标签不为空时，我们输出的 log 全部为该 tag，
                // 为空时，如果传入的 tag 为空那就显示类名，否则显示 tag
                .setLogHeadSwitch(true)// 设置 log 头信息开关，默认为开
                .setLog2FileSwitch(false)// 打印 log 时是否存到文件的开关，默认关
                .setDir("")// 当自定义路径为空时，写入应用的/cache/log/目录中
                .setFilePrefix("")// 当文件前缀为空时，默认为"util"，即写入文件为"util-date.txt"
                .setBorderSwitch(true)// 输出日志是否带边框开关，默认开
                .setConsoleFilter(LogUtils.V)// log 的控制台过滤器，和 logcat 过滤器同理，默认 Verbose
                .setFileFilter(LogUtils.V)// log 文件过滤器，和 logcat 过滤器同理，默认 Verbose
                .setStackDeep(1)// log 栈深度，默认为 1
        LogUtils.d(config.toString())
    }

    companion object {
        var app: LibApplication? = null

        fun instance(): LibApplication {
            return app as LibApplication
        }
    }
}
