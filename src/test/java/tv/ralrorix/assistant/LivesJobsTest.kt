package tv.ralrorix.assistant

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.TimeUtils
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowView
import tv.ralrorix.assistant.base.App
import tv.ralrorix.lib.await
import tv.ralrorix.lib.entities.model.Live
import tv.ralrorix.lib.http.Api
import tv.ralrorix.lib.http.ApiBase
import tv.ralrorix.lib.http.StandInServer
import tv.ralrorix.lib.utils.StorageUtils
import java.io.File
import kotlin.random.Random

/**
 * The main screen's jobs, each from the launcher as a new user who logs in, against
 * the stand-in server, on the phone of the rooms (AppDriver.phone), which a live opens.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [AppDriver.PhoneCamera::class])
class LivesJobsTest {
    private val api get() = Api.instance()
    private val number = "139" + Random.nextInt(10000000, 99999999)

    @Before
    fun setUp() {
        StandInServer.start()
        AppDriver.loadNatives()
        AppDriver.phone()
        // as on a new install: utilcode's SPUtils and the account service outlive the test's app
        SPUtils.getInstance().clear()
        App.instance().accountService().logout()
        // and so do the fragments that earlier tests' screens registered on the default EventBus
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        api.sendRegisterSms(number).await().getOrThrow()
        api.checkSmsCode(number, StandInServer.smsCode(number)).await().getOrThrow()
        api.assistantChannelRegister("host$number", "secret1", "", number, "", "APP", "DouYin").await().getOrThrow()
        api.login(number, "secret1").await().getOrThrow()
    }

    @After
    fun tearDown() {
        ShadowView.setUseRealViewAnimations(false)
        ShadowView.setUseRealDrawTraversals(false)
    }

    /** Through the splash (permissions, agreement) and the login screen to the main screen. */
    private fun loggedIn(): AppDriver {
        val d = AppDriver().launch().answerPermissions(true).tap("tv_next").tapText("同意")
        d.type("et_login_account", number).type("et_login_password", "secret1").tap("et_login")
        assertEquals("LivesActivity", d.activity.javaClass.simpleName)
        return d
    }

    private fun create(title: String, screenType: String): Live {
        api.createLive(title, screenType, System.currentTimeMillis() / 1000 + 3600).await().getOrThrow()
        return api.lives(1).await().getOrThrow().activities!!.first()
    }

    private fun titles(d: AppDriver) = d.texts().filter { it.startsWith("live ") }

    /** The API calls the stand-in server logged from here on. */
    private fun serverLog(): () -> List<String> {
        val log = File("target/stand-in-server.log")
        val from = log.length().toInt()
        return { log.readText().substring(from).lines() }
    }

    private fun scrollToEnd(d: AppDriver) {
        val list = d.view("rv_lives") as RecyclerView
        repeat(4) {
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            d.settle()
        }
    }

    @Test
    fun homeBannerCyclesAndShowsHelp() {
        val d = loggedIn()
        val banner = d.view("banner_home_pager") as ViewGroup
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), (0..2).map { banner.getChildAt(it).visibility })
        d.waitMs(5000)
        assertEquals(View.VISIBLE, banner.getChildAt(1).visibility)
        // the second image is the help one
        d.tap("banner_home_pager")
        assertTrue(d.texts().any { it.startsWith("1. ") })
        d.tap("tv_show_content_back")
        assertFalse(d.texts().any { it.startsWith("1. ") })
    }

    @Test
    fun createLandscapeAndPortraitLives() {
        val d = loggedIn().tap("bt_home_create_live")
        d.tap("tv_set_time").tapText("确定")
        val time = (d.view("tv_show_live_time") as TextView).text.toString()
        d.type("et_live_details", "   ")
        assertFalse(d.view("bt_create_live").isEnabled)
        d.type("et_live_details", "@@")
        d.tap("bt_create_live")
        assertEquals("输入名称不符合要求", d.toasts.last())
        (d.view("et_live_details") as TextView).text = ""
        d.type("et_live_details", "live 横屏").tap("bt_create_live")
        // back on the main screen, on the lives tab
        assertEquals(listOf("live 横屏"), titles(d))
        d.tap("fa_add").type("et_live_details", "live 竖屏").tap("tv_set_time").tapText("确定")
        d.tap("iv_live_portrait_preview").tap("bt_create_live")
        assertEquals(listOf("live 竖屏", "live 横屏"), titles(d))
        val lives = api.lives(1).await().getOrThrow().activities!!
        assertEquals(listOf("2", "1"), lives.map { it.screenType })
        assertEquals(TimeUtils.string2Millis(time) / 1000, lives[1].startTime)
    }

    @Test
    fun browseWithErrorAndEmptyRowsRefreshAndPaging() {
        // the pull's spinner ends its view animation, and so calls the refresh, in a frame's draw
        ShadowView.setUseRealViewAnimations(true)
        ShadowView.setUseRealDrawTraversals(true)
        val d = loggedIn()
        RetrofitUrlManager.getInstance().setGlobalDomain("http://127.0.0.1:1/")
        d.tap("navigation_lives")
        RetrofitUrlManager.getInstance().setGlobalDomain(ApiBase.yunxizhiboUrl())
        assertTrue("加载失败，请下拉刷新" in d.texts())
        d.pull("rv_lives").waitMs(1500)
        assertTrue("还没有直播，点击右下角创建一个吧" in d.texts())
        for (i in 1..12) create("live $i", "1")
        val requests = serverLog()
        // the list reloads when the screen comes back
        d.tap("fa_add").back()
        assertEquals((12 downTo 8).map { "live $it" }, titles(d).take(5))
        // page 2 fails: page 1's rows stay above the error row, and coming back loads the list again
        RetrofitUrlManager.getInstance().setGlobalDomain("http://127.0.0.1:1/")
        scrollToEnd(d)
        RetrofitUrlManager.getInstance().setGlobalDomain(ApiBase.yunxizhiboUrl())
        assertEquals(11, (d.view("rv_lives") as RecyclerView).adapter!!.itemCount)
        d.tap("fa_add").back()
        scrollToEnd(d)
        // all 12 rows, and no loading row after them
        assertEquals(12, (d.view("rv_lives") as RecyclerView).adapter!!.itemCount)
        assertEquals("live 1", titles(d).last())
        // 10 lives a page, page 1 at each return to the screen: page 3 is empty, and the list asks for no more
        assertEquals(listOf("page=1", "page=1", "page=2", "page=3"), requests().filter { "activity/host-list" in it }.map { it.substringAfter('{').substringBefore('}') })
        // a pull loads page 1 again; once its spinner closes, scrolling down by finger brings the loading row and the rest
        val list = d.view("rv_lives") as RecyclerView
        list.scrollToPosition(0)
        d.waitMs(600).pull("rv_lives").waitMs(1500)
        repeat(4) { list.scrollBy(0, 10000); d.settle() }
        assertEquals(12, list.adapter!!.itemCount)
    }

    @Test
    fun openLiveByScreenTypeUnlessStopped() {
        create("live portrait", "2")
        create("live landscape", "1")
        val stopped = create("live stopped", "1")
        api.startLive(stopped.lsId!!).await().getOrThrow()
        api.stopLive(stopped.lsId!!).await().getOrThrow()
        val d = loggedIn().tap("navigation_lives")
        d.tapText("live stopped")
        assertEquals("直播已结束", d.toasts.last())
        assertEquals("LivesActivity", d.activity.javaClass.simpleName)
        d.tapText("live landscape")
        assertEquals("LandscapeLiveActivity", d.activity.javaClass.simpleName)
        d.back().tapText("live portrait")
        assertEquals("PortraitLiveActivity", d.activity.javaClass.simpleName)
    }

    @Test
    fun deleteLiveAndRestoreTheRowOnFailure() {
        create("live kept", "1")
        create("live deleted", "1")
        val d = loggedIn().tap("navigation_lives")
        d.swipe("cl_live_item").tap("bt_item_lives_delete")
        assertEquals(listOf("live kept"), titles(d))
        assertEquals(listOf("live kept"), api.lives(1).await().getOrThrow().activities!!.map { it.title })
        // deleted elsewhere meanwhile: the server refuses, the row and its delete button come back
        api.deleteLive(api.lives(1).await().getOrThrow().activities!!.single().id!!).await().getOrThrow()
        d.swipe("cl_live_item").tap("bt_item_lives_delete")
        assertEquals("no such live", d.toasts.last())
        assertEquals(listOf("live kept"), titles(d))
        assertEquals(View.VISIBLE, d.view("bt_item_lives_delete").visibility)
        assertEquals(View.GONE, (d.view("bt_item_lives_delete").parent as View).findViewById<View>(R.id.delete_progress).visibility)
    }

    @Test
    fun shareLiveWithItsQrCode() {
        val live = create("live shared", "1")
        val d = loggedIn().tap("navigation_lives").tap("iv_share")
        val bitmap = ((d.view("share_code") as ImageView).drawable as BitmapDrawable).bitmap.copy(Bitmap.Config.ARGB_8888, false)
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        val qr = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))))
        assertEquals(live.shareUrl, qr.text)
        d.tapText("微信好友")
        assertEquals("已分享到微信好友", d.toasts.last())
        assertTrue(d.external.any { "CHOOSER" in it.intent.toString() })
    }

    @Test
    fun profileShowsEditionAndName() {
        val d = loggedIn().tap("navigation_mine")
        assertEquals("host$number", (d.view("tv_nick_name") as TextView).text)
        val level = d.view("tv_user_level") as TextView
        assertEquals("基础版", level.text)
        assertFalse(level.isEnabled)
    }

    @Test
    fun updateDownloadedAndHandedToInstallElseLatest() {
        val apk = File(StorageUtils.getSdPath() + "/yunxibox/apk/update.apk")
        val d = loggedIn().tap("navigation_mine")
        assertTrue("version 2.0.0" in d.texts())
        d.tapText("确定")
        // FileDownloader's callbacks come to the main looper as delayed messages: the app's clock runs until the install
        val install = { d.external.any { "android.intent.action.VIEW" in it.intent.toString() && "typ=application/vnd.android.package-archive" in it.intent.toString() } }
        repeat(20) { if (!install()) d.waitMs(250) }
        assertTrue(install())
        assertEquals("stand-in package 2.0.0\n", apk.readText())
        d.tapText("取消")
        val info = shadowOf(d.app.packageManager).getInternalMutablePackageInfo(d.app.packageName)
        val installed = info.versionName
        info.versionName = "2.0.0"
        d.tap("fl_version")
        assertEquals("已经是最新版本了", d.toasts.last())
        // again, with the screen recreated while the package downloads: the download goes on to the install
        info.versionName = installed
        apk.delete()
        d.external.clear()
        d.tap("fl_version").tapText("确定")
        d.activity.recreate()
        repeat(20) { if (!install()) d.waitMs(250) }
        assertTrue(install())
    }

    @Test
    fun logOut() {
        val d = loggedIn().tap("navigation_mine").tapText("取消").tapText("取消").tap("bt_exit").tapText("确定")
        assertEquals("LoginActivity", d.activity.javaClass.simpleName)
        assertFalse(App.instance().accountService().isLogged)
    }
}
