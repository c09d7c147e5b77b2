/*
 * These tests check that both account service implementations count a user as logged in only while
 * a user is stored and an unexpired cookie for the API path is present. They also check that
 * PersistentCookieJar keeps persistent cookies across jar instances but drops session cookies.
 * cookie() builds cookies for the API host under /api, and the first test writes them straight
 * into the shared HttpClient cookie jar.
 */
package tv.ralrorix.lib

import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import okhttp3.Cookie
import okhttp3.HttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.ralrorix.lib.account.AccountPhoneServiceImpl
import tv.ralrorix.lib.account.AccountServiceImpl
import tv.ralrorix.lib.entities.model.User
import tv.ralrorix.lib.http.ApiBase
import tv.ralrorix.lib.http.HttpClient

@RunWith(RobolectricTestRunner::class)
@Config(application = LibApplication::class)
class AccountServiceTest {
    /**
     * HttpUrl.get throws if the base url plus "api/" is malformed.
     */
    private val apiUrl = HttpUrl.get(ApiBase.yunxizhiboUrl() + "api/")

    /**
     * A null expiresAt leaves the cookie without an expiry, which okhttp treats as a session
     * cookie. An expiresAt of 1 is 1 ms after the epoch, so that cookie is already expired.
     */
    private fun cookie(name: String, expiresAt: Long?) = Cookie.Builder().name(name).value("1").domain(apiUrl.host()).path("/api")
            .apply { if (expiresAt != null) expiresAt(expiresAt) }.build()

    /** Logged in means a stored user and a cookie for the API path; logout clears the user. */
    @Test fun loggedInNeedsUserAndApiCookie() {
        val jar = HttpClient.getClient().cookieJar()
        // Both implementations go through the same steps on the same jar. Each round first saves a
        // live sid, replacing the expired one left by the previous round, since a cookie with the
        // same name, domain and path replaces the old one.
        for (service in listOf(AccountServiceImpl(), AccountPhoneServiceImpl())) {
            jar.saveFromResponse(apiUrl, listOf(cookie("sid", System.currentTimeMillis() + 60_000)))
            service.login(User().apply { id = 7; username = "u" })
            assertTrue(service.isLogged)
            assertEquals(7L, service.userId)
            // The expired sid replaces the live one, so isLogged turns false even though the user
            // is still stored.
            jar.saveFromResponse(apiUrl, listOf(cookie("sid", 1)))
            assertFalse(service.isLogged)
            // A live cookie is restored first, so the false after logout can only come from the
            // cleared user.
            jar.saveFromResponse(apiUrl, listOf(cookie("sid", System.currentTimeMillis() + 60_000)))
            service.logout()
            assertFalse(service.isLogged)
            assertTrue(service.isUserLogout)
        }
    }

    /** A persistent cookie outlives its jar (an app restart); a session cookie doesn't. */
    @Test fun cookiesPersistAcrossJars() {
        val app = LibApplication.instance()
        // Two separate jars over the same SharedPreferences persistor play the parts of before and
        // after a restart.
        PersistentCookieJar(SetCookieCache(), SharedPrefsCookiePersistor(app))
                .saveFromResponse(apiUrl, listOf(cookie("kept", System.currentTimeMillis() + 60_000), cookie("session", null)))
        val cookies = PersistentCookieJar(SetCookieCache(), SharedPrefsCookiePersistor(app)).loadForRequest(apiUrl)
        assertEquals(listOf("kept"), cookies.map { it.name() })
    }
}
