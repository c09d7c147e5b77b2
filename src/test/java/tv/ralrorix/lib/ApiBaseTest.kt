/*
 * These tests check Api's response handling against local LibTestServer instances. They cover the
 * code envelope, the mapping of HTTP 401 and 403 to messages, a flag and EventBus events, and
 * RetrofitUrlManager's host rewriting. Each test points Api at its own server with initBaseUrl and
 * setGlobalDomain before calling, reads results with await(), and takes failure messages with
 * tips().
 */
package tv.ralrorix.lib

import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.ralrorix.lib.entities.event.LoginExpired
import tv.ralrorix.lib.entities.event.NetworkUnauthorized
import tv.ralrorix.lib.http.Api
import tv.ralrorix.lib.utils.EnvironmentUtils

@RunWith(RobolectricTestRunner::class)
@Config(application = LibApplication::class)
class ApiBaseTest {
    private val events = mutableListOf<Any>()


    @Subscribe fun on(e: LoginExpired) { events.add(e) }
    @Subscribe fun on(e: NetworkUnauthorized) { events.add(e) }

    /**
     * Returns the failure's message, or null when the call succeeded.
     */
    private fun tips(result: Result<*>): String? {
        return result.exceptionOrNull()?.message
    }

    /** The envelope: codes 0, 200 and 100001 pass, another code fails with the server's message. */
    @Test fun envelopeCodes() = LibTestServer { 200 to """{"code":${it.requestURI.query.substringAfter("number=")},"message":"m"}""" }.use { server ->
        Api.instance().initBaseUrl(server.url + "app/")
        RetrofitUrlManager.getInstance().setGlobalDomain(server.url)
        // Each accepted code comes back unchanged in the response object.
        for (code in listOf(0, 200, 100001)) assertEquals(code, Api.instance().checkPhone("$code").await().getOrThrow().code)
        assertEquals("m", tips(Api.instance().checkPhone("500").await()))
    }

    /** HTTP 401 marks the cookie expired and posts LoginExpired; 403 posts NetworkUnauthorized. */
    @Test fun httpErrors() = LibTestServer { (if (it.requestURI.query.endsWith("401")) 401 else 403) to "{}" }.use { server ->
        Api.instance().initBaseUrl(server.url + "app/")
        RetrofitUrlManager.getInstance().setGlobalDomain(server.url)
        EventBus.getDefault().register(this)
        val app = LibApplication.instance()
        assertEquals(app.getString(R.string.login_expired), tips(Api.instance().checkPhone("401").await()))
        // single() also asserts that the 401 posted exactly one event so far.
        assertTrue(EnvironmentUtils.cookieExpired && events.single() is LoginExpired)
        assertEquals(app.getString(R.string.network_unauth), tips(Api.instance().checkPhone("403").await()))
        assertTrue(events.last() is NetworkUnauthorized)
        EventBus.getDefault().unregister(this)
    }

    /** Requests go to the global domain, and "Domain-Name: ota" ones to the url put as "ota", without the header. */
    @Test fun urlManagerSwapsHost() = LibTestServer { 200 to """{"code":0}""" }.use { api ->
        LibTestServer { 200 to """{"code":0}""" }.use { ota ->
            Api.instance().initBaseUrl("http://app.mainsite.example/app/")
            RetrofitUrlManager.getInstance().setGlobalDomain(api.url)
            RetrofitUrlManager.getInstance().putDomain("ota", ota.url)
            Api.instance().checkPhone("1").await().getOrThrow()
            // Going by this test's doc comment, this call carries the "Domain-Name: ota" header,
            // so it goes to the ota server with the path "/apk/assistant".
            Api.instance().apkUpdate2("1.0", "s").await().getOrThrow()
            assertEquals("/app/user/check-num", api.requests.single().requestURI.path)
            assertEquals("/apk/assistant", ota.requests.single().requestURI.path)
            assertNull(ota.requests.single().requestHeaders.getFirst("Domain-Name"))
        }
    }
}
