/*
 * These tests run the app's own Api against StandInServer over real HTTP and MQTT. They cover a
 * registered-then-logged-in session, a session cookie the server does not know, live creation and
 * listing, and a certification result pushed over MQTT. Before and after each test, the ApiBase
 * statics are reset by reflection so Retrofit is rebuilt from this test's base url. Teardown also
 * expires the SESSION cookie in the shared HttpClient jar so the next test starts logged out.
 */
package tv.ralrorix.lib.http

import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import okhttp3.Cookie
import okhttp3.HttpUrl
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import rx.Observable
import tv.ralrorix.lib.LibApplication
import tv.ralrorix.lib.R
import tv.ralrorix.lib.await
import tv.ralrorix.lib.common.Constants
import tv.ralrorix.lib.entities.response.LoginResponse
import tv.ralrorix.lib.utils.EnvironmentUtils
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/** The app's own Api (L/http) against the stand-in server that -Dralrorix.server points at. */
@RunWith(RobolectricTestRunner::class)
@Config(application = LibApplication::class)
class ApiServerTest {

    private val apiUrl = HttpUrl.get(ApiBase.yunxizhiboUrl() + "api/")

    /** As in a new process (test classes share one): ApiBase builds its Retrofit once, from the first base url. */
    private fun newApiBase() {
        // Nulls the static fields retrofit and apiSpec through reflection, which is why set takes
        // null as its receiver. The field names must match the ones declared in ApiBase.
        for (name in listOf("retrofit", "apiSpec")) ApiBase::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
    }

    @Before
    fun setUp() {
        StandInServer.start()
        newApiBase()
        // This runs after newApiBase, so initBaseUrl builds a new Retrofit instead of reusing one
        // from an earlier class.
        Api.instance().initBaseUrl(ApiBase.yunxizhiboUrl() + "api/", ApiBase.APP_OTA_BASE_URL) // what App passes
        RetrofitUrlManager.getInstance().setGlobalDomain(ApiBase.yunxizhiboUrl()) // what LoginActivity sets
    }

    @After
    fun tearDown() {
        newApiBase()
        // Max-Age=0 makes the saved SESSION cookie already expired, so it is dropped from the
        // jar's requests.
        HttpClient.getClient().cookieJar().saveFromResponse(apiUrl, listOf(Cookie.parse(apiUrl, "SESSION=; Path=/api; Max-Age=0")!!))
    }

    private fun <T> await(call: Observable<T>): T = call.await().getOrThrow()

    /** A new account through the register screen's calls (SMS code, check-code, registration), then login. */
    private fun registerAndLogin(): LoginResponse {
        // "139" plus a random 8-digit number gives an 11-digit phone number. The random part keeps
        // repeated runs from meeting an account that already exists.
        val number = "139" + Random.nextInt(10000000, 99999999)
        val api = Api.instance()
        await(api.sendRegisterSms(number))
        await(api.checkSmsCode(number, StandInServer.smsCode(number)))
        await(api.assistantChannelRegister("host$number", "secret1", "", number, "", "APP", "DouYin"))
        // Later calls in the test rely on the session this login leaves in the shared cookie jar.
        return await(api.login(number, "secret1"))
    }

    @Test
    fun loginSessionCarriesGetUserInfo() {
        val login = registerAndLogin()
        val info = await(Api.instance().getUserInfo())
        assertEquals(login.user!!.id, info.user!!.id)
        assertEquals(login.user!!.username, info.user!!.username)
    }

    @Test
    fun callWithoutSessionIsLoginExpired() {
        // a session the server does not know, as after it forgot or expired one
        HttpClient.getClient().cookieJar().saveFromResponse(apiUrl, listOf(Cookie.parse(apiUrl, "SESSION=unknown; Path=/api")!!))
        // The flag is reset so that the assertion below proves this call set it.
        EnvironmentUtils.cookieExpired = false
        val error = runCatching { await(Api.instance().getUserInfo()) }.exceptionOrNull()
        assertEquals(LibApplication.instance().getString(R.string.login_expired), error!!.message)
        assertTrue(EnvironmentUtils.cookieExpired)
    }

    @Test
    fun createdLiveIsListed() {
        registerAndLogin()
        // The start time is in epoch seconds, set to one hour ahead.
        await(Api.instance().createLive("stand-in live", "2", System.currentTimeMillis() / 1000 + 3600))
        // single() requires the new account to have exactly one live on page 1.
        val live = await(Api.instance().lives(1)).activities!!.single()
        assertEquals("stand-in live", live.title)
        assertEquals("2", live.screenType)
        assertTrue(live.publishUrl!!.startsWith("rtmp://127.0.0.1:"))
    }

    @Test
    fun certificationResultArrivesOverMqtt() {
        val user = registerAndLogin().user!!
        val auth = await(Api.instance().verify("Test Name", "110101199001011234"))
        val messages = LinkedBlockingQueue<String>()
        val client = MqttClient(Constants.MQTT_SERVER_URI, "test" + Random.nextInt(), MemoryPersistence())
        // The MQTT username is the user's phone number. The topic below is built from the user's
        // id and the verification's bizNo.
        client.connect(MqttConnectOptions().apply { userName = user.number })
        client.subscribe("/certification/" + user.id + "/" + auth.bizNo + "/status", 0) { _, message -> messages.add(message.toString()) }
        // what the verification page does when the user completes it
        java.net.URL(auth.certifyUrl).readText()
        // poll waits up to 10 s and returns null on timeout, which fails the equality check.
        assertEquals("true", messages.poll(10, TimeUnit.SECONDS))
        client.disconnect()
    }
}
