/*
 * Builds one shared OkHttp client when the object is first used. The builder is first wrapped by
 * RetrofitUrlManager so that Domain-Name headers can switch hosts. Debug builds then get body
 * logging, after which a header interceptor is added. Finally, a cookie jar persisted to
 * SharedPreferences keeps cookies across restarts.
 */
package tv.ralrorix.lib.http

import com.blankj.utilcode.util.AppUtils

import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor

import me.jessyan.retrofiturlmanager.RetrofitUrlManager

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import tv.ralrorix.lib.LibApplication
import tv.ralrorix.lib.utils.Device

object HttpClient {

    /**
     * The client is built once when the object initialises and is never rebuilt, so
     * LibApplication.instance() must already be available at first access.
     */
    private var client: OkHttpClient = build()

    fun getClient() = client

    private fun build(): OkHttpClient {
        val builder = RetrofitUrlManager.getInstance().with(OkHttpClient.Builder())
        // The logger is added before the header interceptor, so the requests it logs never show
        // the deviceCode header.
        if (AppUtils.isAppDebug()) {
            val interceptor = HttpLoggingInterceptor()
            interceptor.level = HttpLoggingInterceptor.Level.BODY
            builder.addInterceptor(interceptor)
        }
        // Device builds send their serial as deviceCode, except for comment and status report calls
        builder.addInterceptor(object : okhttp3.Interceptor {
            override fun intercept(chain: okhttp3.Interceptor.Chain): okhttp3.Response {
                val request = chain.request()
                var newRequest = null as okhttp3.Request.Builder?
                val version = AppUtils.getAppVersionName().substringBefore("-")
                // The version name is cut at its first hyphen before matching; a name without a
                // hyphen is tested whole.
                newRequest = if (version.contains("RalrorixMax") || version.contains("KuaishouMax")) {
                    // The check matches substrings anywhere in the full URL, including the query
                    // string.
                    if (!request.url().toString().contains("api/comment") &&
                        !request.url().toString().contains("box/status-report")
                    ) {
                        // The prefix is RalrorixMax even when the version matched the other
                        // marker.
                        val deviceCode = "RalrorixMax-${Device.getSerialNumber()}"
                        request.newBuilder().header("deviceCode", deviceCode)
                    } else {
                        request.newBuilder()
                    }
                } else {
                    request.newBuilder()
                }
                val build = newRequest!!.build()
                return chain.proceed(build)
            }
        })
        builder.cookieJar(
            PersistentCookieJar(
                SetCookieCache(), SharedPrefsCookiePersistor(
                    LibApplication.instance()
                )
            )
        )
        return builder.build()
    }
}
