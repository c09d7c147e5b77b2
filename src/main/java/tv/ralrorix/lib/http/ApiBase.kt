/*
 * Builds the Retrofit API proxies for the app and runs their RxJava 1 responses through a shared
 * error-handling pipeline. The companion holds base URLs set by initBaseUrl and one lazily built
 * Retrofit that each proxy getter reuses, so initBaseUrl must run before the first proxy is
 * requested. Subclasses apply trans() or transTianyi() to a call: work runs on the io scheduler,
 * results come back on the main thread, transport errors become RuntimeExceptions carrying a
 * localized tip, and responses are then checked for an error flag or status code. Login and
 * authorization failures are also posted to EventBus.
 */
package tv.ralrorix.lib.http

import com.blankj.utilcode.util.ToastUtils
import com.google.gson.GsonBuilder
import java.net.UnknownHostException
import org.greenrobot.eventbus.EventBus
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import rx.schedulers.Schedulers
import tv.ralrorix.lib.LibApplication
import tv.ralrorix.lib.R
import tv.ralrorix.lib.entities.event.LoginExpired
import tv.ralrorix.lib.entities.event.NetworkUnauthorized
import tv.ralrorix.lib.entities.response.BaseResponse
import tv.ralrorix.lib.entities.response2.LiveInfo
import tv.ralrorix.lib.entities.response2.TianyiJsonDeserializer
import tv.ralrorix.lib.utils.EnvironmentUtils
import tv.ralrorix.lib.utils.MD5Util

/**
 * Intended as a base for API classes, which reach the pipeline only through the protected trans()
 * and transTianyi().
 */
open class ApiBase {

    constructor()


    /**
     * One transformer and one function instance per ApiBase are shared by every call made through
     * this object.
     */
    private val transformer = RetrofitTransformer()
    private val transformerTianyi = RetrofitTransformerTianyi()
    private val errorFunc = ErrorHandlerFunc()
    private val resultFunc = HttpResultFunc<BaseResponse>()
    private val resultFuncTianyi = HttpResultFuncTianyi<BaseResponse>()

    /**
     * The unchecked cast works because the transformer only reschedules and maps the same object,
     * so at runtime the element type never changes and T is erased.
     */
    protected fun <T : BaseResponse> trans(): Observable.Transformer<T, T> = transformer as Observable.Transformer<T, T>
    protected fun <T : BaseResponse> transTianyi(): Observable.Transformer<T, T> = transformerTianyi as Observable.Transformer<T, T>


    /**
     * Inner class, so each instance is tied to the ApiBase that created it.
     */
    inner class TianyiExtraInfo {
        var imei: String? = null
        var loginUserId: Long = 0
        var userToken: String? = null
        var token: String? = null
        var time: Long = 0
    }

    /**
     * Returns null when the user is logged out. The lock is this ApiBase instance, so separate
     * instances do not block each other.
     */
    @Synchronized
    fun generateExtraTianyiInfo(): TianyiExtraInfo? {
        val app = LibApplication.app!!
        val account = app.accountService()
        if (account.isUserLogout) return null
        val info = TianyiExtraInfo()
        info.imei = device_imei
        val userId = account.userId
        // A missing user id is stored as -1 rather than left at 0. For example, an id of 42 gives
        // 42, and null gives -1.
        info.loginUserId = if (userId != null) userId.toLong() else (-1).toLong()
        info.userToken = account.userToken
        // The time is read once and used both as the time field and inside the token, so the
        // server can recompute the same hash from those two fields.
        info.time = System.currentTimeMillis()
        // signature over the request time and the logged-in user id
        info.token = MD5Util.md5("SALT_PREFIX_PLACEHOLDER\$" + info.time + "\$SALT_SUFFIX_PLACEHOLDER\$" + info.loginUserId)
        return info
    }

    /**
     * Order matters: observeOn sits before the result check, so the check and any EventBus post it
     * makes run on the main thread.
     */
    private inner class RetrofitTransformer : Observable.Transformer<BaseResponse, BaseResponse> {
        override fun call(t: Observable<BaseResponse>?): Observable<BaseResponse> {
            // Because errorFunc always throws, map only ever receives responses that actually
            // arrived. It never receives a value made up from an error.
            return (t as Observable<BaseResponse>).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturn(errorFunc).map(resultFunc)
        }
    }

    private inner class RetrofitTransformerTianyi : Observable.Transformer<BaseResponse, BaseResponse> {
        override fun call(t: Observable<BaseResponse>?): Observable<BaseResponse> {
            return (t as Observable<BaseResponse>).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturn(errorFunc).map(resultFuncTianyi)
        }
    }

    /**
     * Never returns a value. It picks a tip by error type, runs side effects for some HTTP codes,
     * and then throws, so the stream still ends in an error.
     */
    private inner class ErrorHandlerFunc : Func1<Throwable, BaseResponse> {
        override fun call(throwable: Throwable): BaseResponse {
            var tips = LibApplication.instance().getString(R.string.request_error)
            if (throwable is UnknownHostException) {
                tips = LibApplication.instance().getString(R.string.please_connet_network)
            }
            // Checked after UnknownHostException, so an HTTP error with a known code replaces the
            // network tip. Other HTTP codes keep the generic request-error tip.
            if (throwable is HttpException) {
                val exception: retrofit2.HttpException = throwable
                if (exception.code() == 401) {
                    tips = LibApplication.instance().getString(R.string.login_expired)
                    EnvironmentUtils.cookieExpired = true
                    EventBus.getDefault().post(LoginExpired())
                } else if (exception.code() == 403) {
                    tips = LibApplication.instance().getString(R.string.network_unauth)
                    EventBus.getDefault().post(NetworkUnauthorized())
                } else if (exception.code() == 101) {
                    tips = LibApplication.instance().getString(R.string.account_closure_tips)
                    ToastUtils.showShort(tips)
                }
            }
            // The thrown message is the localized tip chosen above.
            throw RuntimeException(tips)
        }
    }

    /**
     * A null response or one with isError set is turned into an error whose message is the
     * server's message, or a fixed text when the response is null.
     */
    private inner class HttpResultFunc<T : BaseResponse> : Func1<T, T> {
        override fun call(base: T?): T {
            val tips = if (base == null) "请求错误" else base.message
            if (base == null || base.isError) {
                throw RuntimeException(tips)
            }
            return base
        }
    }

    /**
     * Tianyi responses succeed only when code is exactly 1, regardless of any isError flag.
     */
    private inner class HttpResultFuncTianyi<T : BaseResponse> : Func1<T, T> {
        override fun call(base: T?): T {
            val tips = if (base == null) "请求错误" else base.message
            if (base == null) {
                throw RuntimeException(tips)
            }
            if (base.code == 1) {
                return base
            }
            // Handled the same way as an HTTP 401 in ErrorHandlerFunc: the cookie is marked
            // expired and LoginExpired is posted before throwing.
            if (base.code == 401) {
                val tips2 = LibApplication.instance().getString(R.string.login_expired)
                EnvironmentUtils.cookieExpired = true
                EventBus.getDefault().post(LoginExpired())
                throw RuntimeException(tips2)
            }
            throw RuntimeException(tips)
        }
    }


    /**
     * Must be called before baseUrl(), appBaseUrl(), otaBaseUrl() or any proxy getter, because
     * those unwrap these fields with !!. Once the Retrofit has been built, a later call no longer
     * changes the URL it uses.
     */
    fun initBaseUrl(url: String, ota: String? = null, imei: String? = null) {
        base_url = url
        ota_url = ota
        device_imei = imei
    }

    companion object {

        val RESPONSE_SUCCESS = 200

        val E_PARAMS_API = 101
        //登录
        val E_LOGIN_ERROR = 102
        val E_LOGIN_PASSWORD_ERROR = 103
        val E_LOGIN_ACCOUNT_NOT_FOUND = 104
        val E_LOGIN_REQUIRE = 401
        //密码
        val E_PASSWORD_LIMIT = 121
        val E_PASSWORD_CONTAIN_WORD = 122
        val E_PASSWORD_CONTAIN_NUMBER = 123
        val E_PASSWORD_NOT_CONTAIN_OTHER = 124
        //公共提示
        val E_PUB_DATA_NOT_FOUND = 161
        val E_BASE_NUM_LIMIT = 162
        val E_PUB_ERROR = 163

        //视频
        val E_BASE_TOKEN_INVALID = 221
        val E_BASE_CREATE_LIVE_ERROR = 222
        val E_BASE_GET_LIVE_STATUS = 223
        val E_BASE_UPDATE_PRIVACY_ERROR = 224
        val E_BASE_END_VIDEO_ERROR = 225
        val E_BASE_PLATID_NOT_FOUND = 226
        val E_BASE_GET_PAGES_ERROR = 281

        val E_BASE_USER_ENABLE = 250

        private val APP_BASE_URL = "http://app.mainsite.example/app/"
        private val APP_BASE_TEST_URL = "http://app.test.mainsite.example/app/"

        // -Dralrorix.server=http://HOST:PORT/ points the API and ota urls (and the MQTT brokers) at a server on this machine
        private val SERVER: String? = System.getProperty("ralrorix.server")

        /**
         * When the server property is set, it replaces both the test and the release URL, so debug
         * mode has no effect on this address.
         */
        private val YUNXIZHIBO_BASE_URL = SERVER ?: "https://b.mainsite.example/"
        private val YUNXIZHIBO_BASE_TEST_URL = SERVER ?: "https://g.mainsite.example/"

        private val RALRORIX_SHOT_BASE_URL = "http://b.shotsite.example/"
        private val RALRORIX_SHOT_BASE_TEST_URL = "http://b.test.shotsite.example/"

        //OTA升级
        val APP_OTA_BASE_URL = SERVER ?: "http://ota.mainsite.example/api"

        /**
         * Shared by all instances through the companion and written only by initBaseUrl.
         */
        private var device_imei: String? = null
        private var base_url: String? = null
        private var ota_url: String? = null

        /**
         * Returns the same value as appBaseUrl().
         */
        fun baseUrl(): String = base_url!!

        /**
         * Debug mode is read on every call, so switching it changes the next URL returned. The
         * Retrofit base URL is not affected.
         */
        fun yunxizhiboUrl(): String {
            return if (EnvironmentUtils.isDebugMode)
                YUNXIZHIBO_BASE_TEST_URL
            else
                YUNXIZHIBO_BASE_URL
        }

        fun ralrorixShotBaseUrl(): String {
            return if (EnvironmentUtils.isDebugMode)
                RALRORIX_SHOT_BASE_TEST_URL
            else
                RALRORIX_SHOT_BASE_URL
        }

        fun appBaseUrl() : String =  base_url!!

        /**
         * Returns the URL passed to initBaseUrl, not APP_OTA_BASE_URL.
         */
        fun otaBaseUrl() : String =  ota_url!!

        /**
         * Built once and cached, so the base URL and client in place on the first call stay fixed
         * for every proxy.
         */
        private var retrofit: Retrofit? = null
        private fun buildRetrofit(): Retrofit {
            if (retrofit == null) {
                // The custom deserializer is registered only for arrays of LiveInfo. Other types
                // use Gson's default mapping, and dates are parsed with this one pattern.
                val gson = GsonBuilder()
                        .setDateFormat("yyyy-MM-dd HH:mm:ss")
                        .registerTypeAdapter(Array<LiveInfo>::class.java, TianyiJsonDeserializer())
                        .create()

                retrofit = Retrofit.Builder()
                        .client(HttpClient.getClient())
                        .baseUrl(baseUrl())
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                        .build()
            }
            return retrofit!!
        }
        /**
         * Same setup as buildRetrofit but with SpriteHttpClient, and it creates a new instance on
         * every call without caching.
         */
        private fun buildSpriteRetrofit(): Retrofit {
            val gson = GsonBuilder()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .registerTypeAdapter(Array<LiveInfo>::class.java, TianyiJsonDeserializer())
                    .create()

            val retrofit = Retrofit.Builder()
                    .client(SpriteHttpClient.getClient())
                    .baseUrl(baseUrl())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
            return retrofit
        }


        private var apiSpec: ApiSpec? = null
        /**
         * The proxy is created on the first call and returned on later calls.
         */
        fun apiSpec(): ApiSpec {
            if (apiSpec == null) {
                apiSpec = buildRetrofit().create(ApiSpec::class.java)
            }
            return apiSpec!!
        }
        /**
         * Unlike apiSpec(), this creates a new proxy on every call, though each one uses the
         * cached Retrofit from buildRetrofit.
         */
        fun apiSpecSprite(): ApiSpec {
            return buildRetrofit().create(ApiSpec::class.java)
        }

        private var apiSpecTianyi: ApiSpecTianyi? = null
        /**
         * Uses the same cached Retrofit and base URL as apiSpec(). Only the interface differs.
         */
        fun apiSpecTianyi(): ApiSpecTianyi {
            if (apiSpecTianyi == null) {
                apiSpecTianyi = buildRetrofit().create(ApiSpecTianyi::class.java)
            }
            return apiSpecTianyi!!
        }

        private var apiSpecYolo: ApiSpecYolo? = null
        /**
         * Cached the same way as apiSpecTianyi, on the shared Retrofit.
         */
        fun apiSpecYolo(): ApiSpecYolo {
            if (apiSpecYolo == null) {
                apiSpecYolo = buildRetrofit().create(ApiSpecYolo::class.java)
            }
            return apiSpecYolo!!
        }

    }


}
