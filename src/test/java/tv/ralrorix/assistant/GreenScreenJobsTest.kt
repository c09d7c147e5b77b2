/*
 * Drives the green-screen live screen, its background list and the invite screen through AppDriver
 * under Robolectric. Each test starts StandInServer, loads the natives, sets up the phone and the
 * DeviceMedia store, and clears SPUtils, so no saved gallery carries over from an earlier test.
 * green() opens GreenScreenLiveActivity by intent and returns its first controller as the
 * PreViewController whose bgIndex and currentBgSceneID the asserts read. overlays() finds the
 * PipController and StickerController on screen by the tags on live_content's children. Chosen
 * backgrounds are checked both on screen and in the JSON saved under SpConstant.GALLERY_PHOTO or
 * GALLERY_VIDEO, which the next open of the screen reads back.
 */
package tv.ralrorix.assistant

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import com.blankj.utilcode.util.SPUtils
import com.ralrorix.stream.utils.GsonUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import tv.ralrorix.assistant.activity.GreenScreenLiveActivity
import tv.ralrorix.assistant.activity.StreamManager
import tv.ralrorix.assistant.base.App
import tv.ralrorix.assistant.base.BaseNotifyActivity
import tv.ralrorix.assistant.controller.PreViewController
import tv.ralrorix.assistant.controller.overlay.PipController
import tv.ralrorix.assistant.controller.overlay.StickerController
import tv.ralrorix.lib.await
import tv.ralrorix.lib.common.SpConstant
import tv.ralrorix.lib.entities.model.LocalGalleryInfo
import tv.ralrorix.lib.entities.model.Sticker
import tv.ralrorix.lib.http.Api
import tv.ralrorix.lib.http.ApiBase
import tv.ralrorix.lib.http.StandInServer
import tv.ralrorix.lib.utils.AESCBCUtil
import java.io.File
import java.net.URL
import java.net.URLEncoder

/**
 * The green-screen jobs through the app as its manifest joins it: the screen is
 * opened by intent, as the home screen does (the app's own code keeps its activation-code trial
 * switched off there, and the stand-in server would refuse any code).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi", shadows = [AppDriver.PhoneCamera::class])
class GreenScreenJobsTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets its own driver.
     */
    private val app = AppDriver()

    @Before
    fun setUp() {
        StandInServer.start()
        AppDriver.loadNatives()
        AppDriver.phone()
        // Must run before any media() call, since media() puts its files into this store.
        DeviceMedia.install()
        // Empties the saved galleries, so that every count and bgIndex asserted below starts from
        // no kept backgrounds.
        SPUtils.getInstance().clear()
    }

    private fun green(): PreViewController {
        app.open(Intent().setClassName(app.app, "tv.ralrorix.assistant.activity.GreenScreenLiveActivity").putExtra("allowGreenScreen", true))
        // Lets the app's clock run 600 ms so the screen can set up its controllers and default
        // background before they are read.
        app.waitMs(600)
        // The cast throws a ClassCastException if the first controller is anything else.
        return (app.activity as BaseNotifyActivity).controllers[0] as PreViewController
    }

    /**
     * Children without a tag are dropped, and the rest stay in child order, so the last one is
     * drawn on top.
     */
    private fun overlays(): List<Any> = (app.view("live_content") as ViewGroup).let { c -> (0 until c.childCount).mapNotNull { c.getChildAt(it).tag } }

    /** A photo (or, named .mp4, a video) on the phone. */
    private fun media(name: String): String {
        // The content is always the same 60x80 blue PNG; only the extension in the name differs,
        // .mp4 included.
        val file = File(app.app.cacheDir, name)
        Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
            .compress(Bitmap.CompressFormat.PNG, 100, file.outputStream())
        // Returns the path DeviceMedia gives the file, which is the form the app saves and which
        // savedPhotos() is compared with.
        return DeviceMedia.put(file).absolutePath
    }

    private fun pick(vararg names: String) {
        for (name in names) app.tapText(name)
        // Only the part of the confirm label up to the slash is given: it carries the number
        // chosen, so three picks need "确定(3/".
        app.tapText("确定(${names.size}/")
    }

    @Test
    fun opensWithTheDefaultBackgroundAndTheGreenPip() {
        val preview = green()
        // A default background scene is already loaded at open, before any background is chosen.
        assertTrue(preview.currentBgSceneID > 0)
        assertEquals(1, overlays().filterIsInstance<PipController>().size)
        assertEquals(View.VISIBLE, app.view("fl_menu").visibility)
    }

    @Test
    fun keyingSettingsChangeTheFilter() {
        green()
        val pip = overlays().filterIsInstance<PipController>().single()
        app.tap("rl_green").tap("similar_add").tap("smooth_minus")
        // One tap of similar_add gives similarity 354, one tap of smooth_minus gives smoothing 95,
        // and opening rl_green turns the filter on.
        assertEquals(listOf(true, 95, 354), listOf(pip.greenUseFilter, pip.greenSmooth, pip.greenSimilarity))
        assertEquals("354", (app.view("similar_current") as android.widget.TextView).text.toString())
        app.tap("tv_cancel")
        // Cancelling the sheet turns the filter off again on the same PipController.
        assertFalse(pip.greenUseFilter)
    }

    @Test
    fun pickReorderDeleteAndCycleBackgrounds() {
        val (a, b, c) = listOf(media("a.png"), media("b.png"), media("c.png"))
        val preview = green()
        app.tap("rl_background").tapItem("rv_bg_gallery_pic", 0)
        pick("a.png", "b.png", "c.png")
        app.drag("rv_bg_gallery_pic", 2, 3)
        // The reorder is written to GALLERY_PHOTO as soon as the drag ends, before tv_save is
        // tapped.
        assertEquals(listOf(b, a, c), savedPhotos())
        app.tapItem("rv_bg_gallery_pic", 1).tap("iv_gallery_delete") // the first photo
        assertEquals(listOf(a, c), savedPhotos())
        app.tap("tv_save")
        // After the save the index is 2; a tap on the right of the preview moves it to 3, and a
        // tap on the left brings it back to 2.
        assertEquals(2, preview.bgIndex)
        app.tapAt("live_content", 0.9f, 0.5f).waitMs(400)
        assertEquals(3, preview.bgIndex)
        app.tapAt("live_content", 0.1f, 0.5f).waitMs(400)
        assertEquals(2, preview.bgIndex)
    }

    /**
     * Only type 2 entries are user photos; the other tiles stored in the same list (types 0 and 1)
     * are left out.
     */
    private fun savedPhotos() = GsonUtils.jsonToArrayList(SPUtils.getInstance().getString(SpConstant.GALLERY_PHOTO), LocalGalleryInfo::class.java)
        .filter { it.type == 2 }.map { it.path }

    @Test
    fun addReplaceAndDeleteStickers() {
        for (name in listOf("s1.png", "s2.png", "s3.png", "s4.png")) media(name)
        green()
        app.tap("rl_mark")
        // Each tv_add launches a picker, and answer() returns that picker's result with the
        // image's uri.
        for (name in listOf("s1.png", "s2.png", "s3.png")) app.tap("tv_add").answer(Activity.RESULT_OK, Intent().setData(DeviceMedia.uriOf(name)))
        assertTrue(app.texts().contains("已添加3/3张"))
        app.tap("tv_add") // a fourth is refused
        // The limit is three stickers, so the fourth tap only shows this toast.
        assertEquals("超过数量限制，添加失败", app.toasts.last())
        app.tap("tv_save")
        assertEquals(listOf("s1.png", "s2.png", "s3.png"), stickers())

        app.tapAt("live_content", 0.5f, 0.5f).waitMs(400) // on the top sticker: its edit sheet
        // Replacing the image and then cancelling the sheet keeps the replacement, so s3 becomes
        // s4 in place.
        app.tap("tv_add").answer(Activity.RESULT_OK, Intent().setData(DeviceMedia.uriOf("s4.png"))).tap("tv_cancel")
        assertEquals(listOf("s1.png", "s2.png", "s4.png"), stickers())
        app.tapAt("live_content", 0.5f, 0.5f).waitMs(400).tap("tv_del")
        assertEquals(listOf("s1.png", "s2.png"), stickers())
        // The activity's pathList follows the deletion down to two entries.
        assertEquals(2, (app.activity as GreenScreenLiveActivity).pathList.size)
    }

    /**
     * Gives the file names of the stickers in child order; the !! throws if a sticker has no url.
     */
    private fun stickers() = overlays().filterIsInstance<StickerController>().map { File((it.overlay as Sticker).url!!).name }

    @Test
    fun cameraSwitchHideShowAndGuide() {
        val preview = green()
        app.tap("rl_cam")
        assertEquals(StreamManager.CAMERA_FRONT, preview.streamManager.getOpenStream())
        app.tap("rl_hint")
        assertEquals(View.GONE, app.activity.findViewById<View>(R.id.fl_menu).visibility)
        // Three taps 100 ms apart count as one triple tap, which brings back the menu and title
        // hidden by rl_hint.
        for (i in 1..3) app.tapAt("live_content", 0.5f, 0.5f).waitMs(100) // a triple tap
        assertTrue(app.view("fl_menu").isShown && app.view("live_title").isShown)
        app.tap("rl_tip")
        assertTrue(app.view("rl_option").isShown)
        app.tap("tv_next")
        assertTrue(app.view("rl_option2").isShown)
        app.tap("tv_next2")
        // tv_next and tv_next2 step through the two guide panels, and the second one closes
        // fl_option.
        assertEquals(View.GONE, app.activity.findViewById<View>(R.id.fl_option).visibility)
    }

    @Test
    fun inviteListAndShareLink() {
        // The inviter registers with no sourceId and then logs in, so its id can be given to the
        // invitee.
        register("13800003401", null)
        val user = Api.instance().login("13800003401", "secret1").await().getOrThrow().user!!
        App.instance().accountService().login(user)
        register("13800003402", user.id)
        app.open(Intent().setClassName(app.app, "tv.ralrorix.assistant.activity.ShareActivity"))
        assertTrue(app.texts().contains("u13800003402"))
        app.tap("btn_share")
        // The last external intent is a chooser; the send intent inside it carries the link text.
        val sent = app.external.last().intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The link holds the inviter's id, encrypted with AESCBCUtil and URL-encoded, together
        // with the inviter's username.
        assertEquals(ApiBase.yunxizhiboUrl() + "#/landing?sourceId=" + URLEncoder.encode(AESCBCUtil.encrypt(user.id.toString()), "UTF-8") +
            "&name=u13800003401", sent.getStringExtra(Intent.EXTRA_TEXT))
    }

    /** A user registered as the invite's landing page (a web page) does it: with the inviter's id. */
    private fun register(number: String, inviter: Int?) {
        Api.instance().sendRegisterSms(number).await().getOrThrow()
        Api.instance().checkSmsCode(number, StandInServer.smsCode(number)).await().getOrThrow()
        // Registration goes straight to the server URL, as the web page does, and sourceId is
        // added only when there is an inviter. readText throws if the server answers with an error
        // status.
        URL(StandInServer.url + "api/user/registration?username=u$number&password=secret1&number=$number" + (inviter?.let { "&sourceId=$it" } ?: "")).readText()
    }

    @Test
    fun photosStopAtTen() {
        val photos = (0 until 10).map { LocalGalleryInfo().apply { path = media("p$it.png") } }
        val tiles = listOf(LocalGalleryInfo().apply { type = 1 }, LocalGalleryInfo().apply { type = 0 })
        // Two tiles and nine photos are saved (p0 is left out), so one more photo fits under the
        // limit of ten.
        SPUtils.getInstance().put(SpConstant.GALLERY_PHOTO, GsonUtils.toJson(tiles + photos.drop(1)))
        app.open(Intent().setClassName(app.app, "tv.ralrorix.assistant.activity.BgListActivity")).tapItem("rv_bg_gallery_pic", 0)
        app.tapText("p0.png").tapText("p1.png") // one more may be chosen
        // p0 takes the single free slot, so tapping p1 is refused with this toast.
        assertEquals("最多只能选择1个", app.toasts.last())
        app.tapText("确定(1/1)")
        assertEquals(10, savedPhotos().size)
        app.tapItem("rv_bg_gallery_pic", 0)
        assertEquals("最多能添加10张图片", app.toasts.last())
        // At ten photos the add tile shows a toast and no picker opens, so the list screen stays
        // in front.
        assertEquals("BgListActivity", app.activity.javaClass.simpleName)
    }

    @Test
    fun videosStopAtSix() {
        for (i in 1..7) media("v$i.mp4")
        // tv_video switches to the video list, whose add tile is also item 0.
        app.open(Intent().setClassName(app.app, "tv.ralrorix.assistant.activity.BgListActivity")).tap("tv_video").tapItem("rv_bg_gallery_video", 0)
        pick("v1.mp4", "v2.mp4", "v3.mp4", "v4.mp4", "v5.mp4", "v6.mp4")
        app.tapItem("rv_bg_gallery_video", 0)
        pick("v7.mp4")
        assertEquals("超过数量限制，添加失败", app.toasts.last())
        val saved = GsonUtils.jsonToArrayList(SPUtils.getInstance().getString(SpConstant.GALLERY_VIDEO), LocalGalleryInfo::class.java)
        // Only the first six videos are saved, in the order they were picked; v7 was refused.
        assertEquals((1..6).map { "v$it.mp4" }, saved.filter { it.type == 2 }.map { File(it.path).name })
    }

    /** Photos on the phone, kept as the green screen's backgrounds, and the screen left; their paths. */
    private fun keepBackgrounds(vararg names: String): List<String> {
        val paths = names.map { media(it) }
        green()
        app.tap("rl_background").tapItem("rv_bg_gallery_pic", 0)
        pick(*names)
        // rl_live_back leaves the screen, so the next green() starts from what was saved.
        app.tap("tv_save").tap("rl_live_back")
        return paths
    }

    @Test
    fun backgroundsAreKeptAcrossStarts() {
        keepBackgrounds("k1.png", "k2.png")
        val preview = green()
        app.tapAt("live_content", 0.9f, 0.5f).waitMs(400)
        // The kept photos are still in rotation after a fresh open: the index moves from 2 to 3.
        assertEquals(3, preview.bgIndex)
    }

    @Test
    fun aKeptBackgroundWhosePhotoIsGoneFallsBackToTheDefault() {
        // The saved entry stays, but its file is deleted before the screen opens again.
        File(keepBackgrounds("gone.png").single()).delete()
        val preview = green()
        assertTrue(preview.currentBgSceneID > 0)
        // The screen falls back to the default scene and the index stays at 2.
        assertEquals(2, preview.bgIndex)
    }

    @Test
    fun aKeptBackgroundWhosePhotoCannotBeDecodedLeavesTheScreenWithoutOne() {
        File(keepBackgrounds("broken.png").single()).writeText("not a picture")
        // A file that is there but cannot be decoded leaves the scene id at -1.
        assertEquals(-1, green().currentBgSceneID)
    }
}
