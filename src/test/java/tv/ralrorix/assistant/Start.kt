package tv.ralrorix.assistant

import android.app.Activity
import android.content.Intent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import tv.ralrorix.lib.entities.model.Live
import tv.ralrorix.lib.http.StandInServer
import java.io.File

/**
 * The app's start (not a test: surefire's default includes skip it; README: "Start the app").
 * Launches the launcher activity with the manifest's Application against the stand-in server,
 * follows -Dactions (separated by ';'):
 *   tap:ID  tap-text:TEXT  type:ID=TEXT  swipe:ID  pull:ID  back  wait:MS  allow  deny   (allow/deny: Android's permission dialog)
 *   comment:TEXT   (a viewer comments on the live of the room that is open)
 *   type-code:ID=NUMBER   (types the SMS code the stand-in server sent to NUMBER: it prints it to its log)
 *   tap-at:ID,FX,FY   (taps view ID at fractions FX, FY of its width and height)
 *   tap-item:ID,N   (taps item N of list ID)
 *   drag:ID,FROM,TO   (long-presses item FROM of list ID and drags it onto item TO)
 *   media:FILE   (puts a copy of FILE on the phone: a photo, or a video if it ends in .mp4)
 *   pick:NAME   (the phone's gallery answers the app's pick with its file NAME)
 * and after the start and each action saves target/start/NN.png and prints the activity, its texts,
 * new toasts, a pending permission request and activities started that the build doesn't hold.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi", shadows = [AppDriver.PhoneCamera::class])
class Start {
    private var asked = 0

    @Test
    fun start() {
        StandInServer.start()
        AppDriver.loadNatives()
        AppDriver.phone()
        DeviceMedia.install()
        val out = File(System.getProperty("start.out", "target/start"))
        out.mkdirs()
        val driver = AppDriver().launch()
        show(driver, 0, "start", out)
        val actions = System.getProperty("actions", "").split(';').map { it.trim() }.filter { it.isNotEmpty() }
        for ((i, action) in actions.withIndex()) {
            val name = action.substringBefore(':')
            val arg = action.substringAfter(':', "")
            when (name) {
                "tap" -> driver.tap(arg)
                "tap-text" -> driver.tapText(arg)
                "type" -> driver.type(arg.substringBefore('='), arg.substringAfter('='))
                "swipe" -> driver.swipe(arg)
                "pull" -> driver.pull(arg)
                "comment" -> viewerComment(driver.activity.intent.getParcelableExtra<Live>("live")!!.lsId!!, arg).also { driver.waitMs(500) }
                "type-code" -> driver.type(arg.substringBefore('='), StandInServer.smsCode(arg.substringAfter('=')))
                "tap-at" -> arg.split(',').let { driver.tapAt(it[0], it[1].toFloat(), it[2].toFloat()) }
                "tap-item" -> arg.split(',').let { driver.tapItem(it[0], it[1].toInt()) }
                "drag" -> arg.split(',').let { driver.drag(it[0], it[1].toInt(), it[2].toInt()) }
                "media" -> DeviceMedia.put(File(arg))
                "pick" -> driver.answer(Activity.RESULT_OK, Intent().setData(DeviceMedia.uriOf(arg)))
                "back" -> driver.back()
                "wait" -> driver.waitMs(arg.toLong())
                "allow" -> driver.answerPermissions(true)
                "deny" -> driver.answerPermissions(false)
                else -> error("unknown action: $action")
            }
            show(driver, i + 1, action, out)
        }
    }

    private fun show(driver: AppDriver, step: Int, action: String, out: File) {
        val png = driver.screenshot(File(out, "%02d.png".format(step)))
        println("== $step. $action")
        println("activity: ${driver.activity.javaClass.simpleName}")
        println("texts: ${driver.texts()}")
        if (driver.toasts.isNotEmpty()) println("toasts: ${driver.toasts}")
        driver.toasts.clear()
        val pending = driver.pendingPermissions()
        if (pending.isNotEmpty()) println("permission request: $pending")
        if (driver.missing.isNotEmpty()) println("started, not in the build: ${driver.missing}")
        driver.missing.clear()
        if (driver.external.size > asked) println("asked of other apps: ${driver.external.drop(asked).map { it.intent }}")
        asked = driver.external.size
        println("screen: $png")
    }
}
