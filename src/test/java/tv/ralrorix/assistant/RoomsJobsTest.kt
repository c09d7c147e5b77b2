/*
 * Tests the portrait and landscape live rooms against StandInServer. RoomsSetup starts the server,
 * loads the natives, sets up the two-camera phone, and points the ralrorix.publish.dir property at
 * a fresh temp directory, which published() later reads. A test calls user() to register and log
 * in a new account (real-name checked unless asked otherwise), and room() opens the room activity
 * with the live as an extra, creating the live first if newLive() has not. Asserts read views,
 * toasts and external intents through AppDriver, and the server's own status through living().
 * viewerComment() and localImages() feed comments and phone pictures from outside the app.
 */
package tv.ralrorix.assistant

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera
import tv.ralrorix.assistant.base.App
import tv.ralrorix.assistant.widget.EditOverlayView
import tv.ralrorix.assistant.widget.pulltoloadmorelistview.PullToLoadMoreListView
import tv.ralrorix.lib.await
import tv.ralrorix.lib.entities.model.Live
import tv.ralrorix.lib.entities.model.danmu.DanmuInfo
import tv.ralrorix.lib.http.Api
import tv.ralrorix.lib.http.StandInServer
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.nio.file.Files

/**
 * The live rooms under test, through the app as its manifest joins it, against the stand-in server
 * and broker, on a phone with two cameras (AppDriver.phone). Each test is a new user with a new live.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi", shadows = [AppDriver.PhoneCamera::class])
abstract class RoomsSetup {
    protected val app = AppDriver()
    /**
     * JUnit makes a new instance per test, so each test publishes into its own empty directory.
     */
    private val publishDir = Files.createTempDirectory("publish").toFile()
    /**
     * Set by newLive(); room() checks whether it is set before opening a room.
     */
    protected lateinit var live: Live

    @Before
    fun setUp() {
        StandInServer.start()
        AppDriver.loadNatives()
        AppDriver.phone()
        // Set before any room opens, so that whatever the room publishes for this test lands under
        // publishDir.
        System.setProperty("ralrorix.publish.dir", publishDir.path)
    }

    /** Closes the screens, so that the room releases its engine (its threads would outlive the test). */
    @After
    fun closeScreens() {
        // Finishes the front activity and settles, up to five times, so the screens stacked
        // beneath are finished one by one. runCatching covers app.activity throwing when no screen
        // is left, and a screen that is already destroyed is skipped.
        for (i in 0 until 5) runCatching { app.activity }.getOrNull()?.takeIf { !it.isDestroyed }?.let { it.finish(); app.settle() }
    }

    protected fun user(authed: Boolean = true) {
        // Always gives eight digits after 139. For example, if nanoTime/1000 is 123456789, then
        // 123456789 % 90000000 = 33456789, plus 10000000 gives 43456789, and the number is
        // 13943456789.
        val number = "139" + (10000000 + (System.nanoTime() / 1000) % 90000000)
        Api.instance().sendRegisterSms(number).await().getOrThrow()
        Api.instance().checkSmsCode(number, StandInServer.smsCode(number)).await().getOrThrow()
        Api.instance().assistantChannelRegister("u$number", "secret1", "", number, "", "APP", "DouYin").await().getOrThrow()
        App.instance().accountService().login(Api.instance().login(number, "secret1").await().getOrThrow().user)
        // Marks the account as real-name checked, so starting a live skips the check;
        // realNameCheckBeforeALive passes false.
        if (authed) App.instance().accountService().auth(true)
    }

    /** A new live of the user, starting at startTime (in seconds). */
    protected fun newLive(startTime: Long? = null): Live {
        // Screen type "2" is the one that opens the portrait room; startTime may be null.
        Api.instance().createLive("room test", "2", startTime).await().getOrThrow()
        // Takes the first row of page 1 as the live just created, and keeps it in live for room(),
        // living() and published().
        live = Api.instance().lives(1).await().getOrThrow().activities!![0]
        return live
    }

    /** The live (a new one unless made) opened in its room. */
    protected fun room(landscape: Boolean = false): AppDriver {
        if (!::live.isInitialized) newLive()
        val screen = if (landscape) "LandscapeLiveActivity" else "PortraitLiveActivity"
        // The live goes in as the "live" extra, so any change made to the object before this call
        // reaches the room.
        return app.open(Intent().setClassName(app.app, "tv.ralrorix.assistant.activity.$screen").putExtra("live", live))
    }

    /**
     * Asks the server, not the screen, whether the live is streaming.
     */
    protected fun living() = Api.instance().liveStatus(live.lsId!!).await().getOrThrow().living

    /** What the room has published: the streamer stand-in's file for the live's publish url. */
    protected fun published() = publishDir.listFiles()!!.filter { it.name.contains(live.lsId!!) }.sumOf { it.length() }
}

/** The live rooms' jobs, the real-name check before a live among them. */
class RoomsJobsTest : RoomsSetup() {

    @Test
    fun realNameCheckBeforeALive() {
        user(authed = false)
        // Without auth, starting the live shows the real-name prompt and does not stream.
        room().tap("btn_start_live")
        assertTrue(app.texts().contains("开播前需要完成实名认证"))
        app.tapText("去认证")
        assertEquals("AuthActivity", app.activity.javaClass.simpleName)
        // the phone's Alipay opens the certification page, and the server says "true" over MQTT
        app.type("et_name", "张三").type("et_id", "110101199001011234").tap("btn_auth")
        // Polls the app's clock for up to 50 × 200 ms until the result comes back.
        for (i in 0 until 50) if (!App.instance().accountService().isAuthed) app.waitMs(200)
        assertTrue(App.instance().accountService().isAuthed)
        assertTrue(app.toasts.contains("实名认证成功"))
        assertTrue(app.activity.isFinishing)
    }

    @Test
    fun preview() {
        user()
        room()
        // Opening the room previews camera 0 on an available TextureView.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId())
        assertTrue(app.view("preview_view").let { (it as android.view.TextureView).isAvailable })
    }

    @Test
    @Config(qualifiers = "w720dp-h360dp-land-xhdpi")
    fun startTheStreamLandscape() {
        user()
        room(landscape = true).tap("rl_live_switch")
        assertTrue(living())
        // the publisher reports its traffic each second, the timer counts seconds
        for (i in 0 until 20) if (app.texts().none { it.endsWith("kbps") }) app.waitMs(500)
        assertTrue(app.texts().toString(), app.texts().containsAll(listOf("0 kbps", "0 fps")))
        assertTrue(app.texts().any { it.matches(Regex("00:00:0[1-9]")) })
        assertTrue(app.view("voiceView").isShown)
        // The stream wrote bytes to this test's publish directory.
        assertTrue(published() > 0)
    }

    @Test
    fun anotherDeviceIsLive() {
        user()
        room()
        // The server already counts the live as streaming before the room's start button is
        // tapped.
        Api.instance().startLive(live.lsId!!).await().getOrThrow()
        app.tap("btn_start_live")
        assertEquals(listOf("该活动已有其他设备正在推流直播，请勿重复推流"), app.toasts)
        assertTrue(app.view("btn_start_live").isShown)
        // The refused start publishes nothing.
        assertEquals(0L, published())
    }

    @Test
    fun stopTheStream() {
        user()
        room().tap("btn_start_live").tap("rl_live_stop")
        assertTrue(app.texts().contains("确定结束直播吗？"))
        // Ticking green_tip_check before confirming stores "don't remind", which the second stop
        // below depends on.
        app.tap("green_tip_check").tapText("结束")
        assertFalse(living())
        assertTrue(app.view("btn_start_live").isShown)
        // "don't remind me": the next stop asks nothing
        app.tap("btn_start_live")
        assertTrue(living())
        app.tap("rl_live_stop")
        assertFalse(app.texts().contains("确定结束直播吗？"))
        assertFalse(living())
    }

    @Test
    fun startNowOrDelay() {
        user()
        newLive(startTime = System.currentTimeMillis() / 1000 + 3600)
        // The start time is an hour ahead, so after about a second the countdown reads 00:59:xx.
        room().waitMs(1000)
        assertTrue(app.texts().toString(), app.texts().any { it.startsWith("00:59:") })
        app.tap("tv_later_start").tapText("延迟").waitMs(1000)
        // The delay adds 15 minutes, so the countdown moves from 00:59 to 01:14.
        assertTrue(app.texts().toString(), app.texts().any { it.startsWith("01:14:") })
        app.tap("tv_start_now").tapText("开始")
        assertTrue(living())
        assertTrue(app.texts().contains("结束直播"))
    }

    @Test
    fun comments() {
        user()
        val lsId = newLive().lsId!!
        // All 25 comments exist before the room opens, so the first load sees them.
        for (i in 1..25) viewerComment(lsId, "comment $i")
        room()
        val list = (app.view("mLoadMoreListView") as PullToLoadMoreListView).listView
        // the newest page, oldest first
        assertEquals(listOf("comment 6", "comment 25"), listOf(comment(list, 0), comment(list, list.count - 1)))
        // a new comment arrives over MQTT (once the room's client has subscribed)
        for (i in 0 until 20) if (list.count == 20) viewerComment(lsId, "new $i").also { Thread.sleep(300); app.settle() }
        assertTrue(comment(list, list.count - 1).startsWith("new "))
        // scrolled to its top and pulled down, the list loads the older page
        app.pull("mLoadMoreListView").pull("mLoadMoreListView").waitMs(600)
        // The older page puts comment 1 at the top.
        assertEquals("comment 1", comment(list, 0))
    }

    @Test
    fun cameraFlashMirror() {
        user()
        room().tap("iv_switch_camera")
        // Switching moves the preview to camera 1; the second switch returns it to camera 0.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId())
        app.tap("iv_flash")
        assertTrue(app.view("iv_flash").isActivated)
        app.tap("iv_live_mirror")
        assertTrue(app.view("iv_live_mirror").isActivated)
        app.tap("iv_switch_camera")
        assertEquals(0, ShadowCamera.getLastOpenedCameraId())
    }

    @Test
    fun beauty() {
        user()
        room().tap("ib_live_beauty")
        assertTrue(app.view("ib_live_beauty").isActivated)
        app.tap("ib_live_beauty")
        assertFalse(app.view("ib_live_beauty").isActivated)
    }

    @Test
    @Config(qualifiers = "w720dp-h360dp-land-xhdpi")
    fun resolution() {
        user()
        room(landscape = true).tap("iv_resolution_ratio").tapText("标清 540P")
        // The icon's top-left pixel has one color before the live and another once streaming,
        // after which tapping the icon only shows a toast.
        assertEquals(0xFF90CAF9.toInt(), iconColor("iv_resolution_ratio"))
        app.tap("rl_live_switch")
        assertEquals(0xFFBDBDBD.toInt(), iconColor("iv_resolution_ratio"))
        app.tap("iv_resolution_ratio")
        assertEquals(listOf("直播中不能切换分辨率"), app.toasts)
    }

    @Test
    fun watermarks() {
        user()
        room().tap("ib_live_layers").tapText("素材库")
        val grid = app.view("rv_watermark") as RecyclerView
        // Waits up to 20 × 200 ms for the grid to bind at least three items; the first and third
        // are picked.
        for (i in 0 until 20) if (grid.childCount < 3) app.waitMs(200)
        grid.getChildAt(0).performClick()
        grid.getChildAt(2).performClick()
        app.tapText("确定")
        for (i in 0 until 20) if (stickers() < 2) app.waitMs(200)
        assertEquals(2, stickers())
        // and a picture of the phone's
        localImages(1)
        app.tap("rl_live_setting").tap("ll_portrait_watermark").tapText("本地图片")
        val pictures = app.view("rv_watermark") as RecyclerView
        for (i in 0 until 20) if (pictures.childCount < 1) app.waitMs(200)
        pictures.getChildAt(0).performClick()
        app.tapText("确定")
        for (i in 0 until 20) if (stickers() < 3) app.waitMs(200)
        // The phone picture adds a third EditOverlayView to the two watermarks.
        assertEquals(3, stickers())
    }

    @Test
    fun settingsWithoutAShareLink() {
        user()
        // The share url is cleared on the object that room() passes on, so the settings panel must
        // still open without it.
        newLive().shareUrl = null
        room().tap("rl_live_setting")
        assertTrue(app.view("ll_danmu").isShown)
    }

    @Test
    fun share() {
        user()
        room().tap("rl_live_share").tap("ll_share_weixin_friend")
        assertEquals(listOf("已分享到微信好友"), app.toasts)
        // Sharing hands exactly one chooser intent outside the app.
        assertEquals(Intent.ACTION_CHOOSER, app.external.single().intent.action)
    }

    /**
     * The !! throws if the comment at that position has no content.
     */
    private fun comment(list: ListView, i: Int) = (list.adapter.getItem(i) as DanmuInfo).content!!

    /**
     * Counts only EditOverlayView children, so other views in sticker_view are not counted as
     * stickers.
     */
    private fun stickers() = (app.view("sticker_view") as ViewGroup).let { v -> (0 until v.childCount).count { v.getChildAt(it) is EditOverlayView } }

    /**
     * The casts throw unless the icon's drawable is a BitmapDrawable.
     */
    private fun iconColor(id: String) = ((app.view(id) as ImageView).drawable as BitmapDrawable).bitmap.getPixel(0, 0)
}

/** A viewer's comment on a live, sent to the stand-in server as the live's watch page does. */
fun viewerComment(lsId: String, content: String) {
    // Only the content is URL-encoded; lsId goes in as it is.
    val body = "lsId=$lsId&content=" + URLEncoder.encode(content, "UTF-8")
    (URL(StandInServer.url + "viewer/comment").openConnection() as HttpURLConnection).run {
        doOutput = true
        setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        outputStream.use { it.write(body.toByteArray()) }
        // Reading responseCode sends the request, and check throws an IllegalStateException unless
        // the status is 200.
        check(responseCode == 200)
        disconnect()
    }
}

/** n pictures on the phone, in its media store. */
fun localImages(n: Int) {
    // Runs install each time, so the pictures always go into an installed store.
    DeviceMedia.install()
    for (i in 1..n) {
        val file = File.createTempFile("picture$i", ".png")
        // Each picture is a 40x30 magenta PNG; only the temp file name differs.
        FileOutputStream(file).use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.MAGENTA) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        DeviceMedia.put(file)
    }
}
