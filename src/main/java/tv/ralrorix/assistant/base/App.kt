package tv.ralrorix.assistant.base

import com.ralrorix.yunxibus.RalrorixBus
import tv.ralrorix.assistant.RalrorixBusIndex
import tv.ralrorix.lib.LibApplication
import tv.ralrorix.lib.account.AccountPhoneServiceImpl
import tv.ralrorix.lib.account.AccountService
import tv.ralrorix.lib.common.Constants
import tv.ralrorix.lib.http.Api
import tv.ralrorix.lib.http.ApiBase

/**
 * The app's Application: LibApplication's start-up (Utils, logs, crash handler), then the API's
 * base and ota urls. The account service is one for the whole process, so that App() made
 * anywhere answers for the same logged-in user.
 */
class App : LibApplication() {

    override fun onCreate() {
        super.onCreate()
        Api.instance().initBaseUrl(ApiBase.yunxizhiboUrl() + "api/", ApiBase.APP_OTA_BASE_URL)
        RalrorixBus.addIndex(Constants.ralrorixLivePackageName, RalrorixBusIndex())
    }

    override fun accountService(): AccountService = sharedAccountService

    companion object {
        private val sharedAccountService: AccountService by lazy { AccountPhoneServiceImpl() }

        fun instance(): App = LibApplication.app as App
    }
}
