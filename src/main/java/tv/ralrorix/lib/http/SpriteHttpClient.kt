/*
 * Builds one shared OkHttpClient when the object is first accessed, and every caller gets that
 * same instance. RetrofitUrlManager wraps the builder so base URLs can be swapped at runtime.
 * Interceptors log traffic, tag requests with a device header, and then hand them on. Cookies
 * persist through a content-provider-backed jar.
 */
package tv.ralrorix.lib.http

import com.blankj.utilcode.util.AppUtils
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import tv.ralrorix.lib.utils.Device

object SpriteHttpClient {

    /**
     * Built once, when the object is first accessed; getClient never rebuilds it.
     */
    private var client: OkHttpClient = build()

    fun getClient() = client

    private fun build(): OkHttpClient {
        val builder = RetrofitUrlManager.getInstance().with(OkHttpClient.Builder())
        // Full request and response bodies are logged only in debug builds; release builds log
        // nothing.
        builder.addInterceptor(HttpLoggingInterceptor().setLevel(
                if (AppUtils.isAppDebug()) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE))
        // Adds the deviceCode header to every request except comment and status-report calls
        builder.addInterceptor {
            val request: Request.Builder
            // Keeps the text before the first dash, so "2.3.1-beta" becomes "2.3.1"; a name with
            // no dash is used whole.
            val versionName = AppUtils.getAppVersionName().substringBefore("-")
            request = when {
                // The match is a substring test on the full URL, so a query string containing this
                // text also skips the header.
                it.request().url().toString().contains("api/comment") -> {
                    it.request().newBuilder()
                }
                it.request().url().toString().contains("box/status-report") -> {
                    it.request().newBuilder()
                }
                else -> {
                    it.request().newBuilder()
                            .header("deviceCode", "$versionName-${Device.getSerialNumber()}")
                }
            }
            val build = request.build()
            it.proceed(build)
        }
        // Cookies are cached in memory by SetCookieCache and persisted through the
        // content-provider persistor, so they outlive the process.
        builder.cookieJar(PersistentCookieJarCR(SetCookieCache(), ContentProviderCookiePersistor()))
        return builder.build()
    }
}
