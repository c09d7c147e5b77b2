/*
 * These tests check the rules of the live-room screens through the running app. Live comments
 * published over MQTT are filtered by their official flag, and the local-image watermark grid
 * refuses a sixth pick. Resolution cannot be changed once publishing has started, and a Repeater
 * counts consecutive silent audio readings before it warns. The UI tests call user() and room()
 * from RoomsSetup first, then settle the app before reading views or toasts.
 */
package tv.ralrorix.assistant

import android.support.v7.widget.RecyclerView
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import tv.ralrorix.assistant.adapter.SdCardWaterMarkAdapter
import tv.ralrorix.assistant.utils.Repeater
import tv.ralrorix.assistant.widget.pulltoloadmorelistview.PullToLoadMoreListView
import tv.ralrorix.lib.common.Constants
import tv.ralrorix.lib.entities.model.danmu.DanmuInfo

/** The rules under the live rooms' jobs. */
class RoomsRulesTest : RoomsSetup() {

    @Test
    fun liveCommentsShownForOfficial016() {
        user()
        room()
        // The client id gets a nanoTime suffix so each run connects with a distinct id, since an
        // MQTT broker drops an earlier connection that used the same id.
        val broker = MqttClient(Constants.MQTT_SERVER_URI, "rules" + System.nanoTime(), MemoryPersistence())
        broker.connect()
        // Publishes a comment as JSON on "livestream/<lsId>" at QoS 0, not retained. The content
        // and official values are spliced into the JSON as they are, so they must not contain
        // quotes.
        fun send(official: String, content: String) =
            broker.publish("livestream/${live.lsId}", """{"type":"comment","data":{"username":"v","content":"$content","official":"$official"}}""".toByteArray(), 0, false)
        val list = app.activity.findViewById<PullToLoadMoreListView>(R.id.mLoadMoreListView).listView
        // once the room's client listens
        for (i in 0 until 20) if (list.count == 0) send("0", "ready").also { Thread.sleep(300); app.settle() }
        // Six official values are sent, but the assertion below expects only 0, 1 and 6 to appear,
        // so 2, 5 and 7 must be dropped.
        for (official in listOf("0", "1", "2", "5", "6", "7")) send(official, "official $official")
        Thread.sleep(500)
        app.settle()
        broker.disconnect()
        // Filtering on the "official" prefix removes the "ready" probes. The !! fails the test if
        // any item has a null content.
        val shown = (0 until list.count).map { (list.adapter.getItem(it) as DanmuInfo).content }.filter { it!!.startsWith("official") }
        // each message reaches the list through its own doAsync: their order is not kept
        assertEquals(listOf("official 0", "official 1", "official 6"), shown.sortedBy { it })
    }

    @Test
    fun fiveWatermarksAtMost() {
        user()
        localImages(6)
        room().tap("ib_live_layers").tapText("本地图片")
        val grid = app.view("rv_watermark") as RecyclerView
        // The grid fills asynchronously, so this polls up to 20 × 200 ms until at least six
        // children are laid out before clicking them.
        for (i in 0 until 20) if (grid.childCount < 6) app.waitMs(200)
        for (i in 0 until 6) grid.getChildAt(i).performClick()
        app.settle()
        // The toasts list is never cleared here, so exactly one entry means only the sixth click
        // was refused.
        assertEquals(listOf("最多支持添加5个水印"), app.toasts)
        assertFalse((grid.adapter as SdCardWaterMarkAdapter).list[5].isChecked)
        // an unchecked one makes room again
        grid.getChildAt(0).performClick()
        // After item 0 is unchecked, the sixth item can be picked. The toasts list still holding
        // the single earlier toast proves no second refusal was shown.
        grid.getChildAt(5).performClick()
        app.settle()
        assertEquals(listOf("最多支持添加5个水印"), app.toasts)
    }

    @Test
    fun noResolutionChangeWhilePublishing() {
        user()
        room().tap("btn_start_live").tap("rl_live_setting").tap("ll_resolution_ratio")
        // The resolution option text is absent from the screen, so the picker never opened.
        assertEquals(listOf("直播中不能切换分辨率"), app.toasts)
        assertFalse(app.texts().contains("标清 540P"))
    }

    @Test
    fun silentAudioWarnsAfter32Readings() {
        // Repeater(32) returns false for the first 32 reach(true) calls and true on the 33rd.
        val silence = Repeater(32)
        assertEquals(List(32) { false }, List(32) { silence.reach(true) })
        assertEquals(true, silence.reach(true))
        // a sound starts the count again
        for (i in 0 until 20) silence.reach(true)
        // A single false resets the count, so the next 32 trues again return false even after 53
        // earlier ones.
        silence.reach(false)
        assertEquals(List(32) { false }, List(32) { silence.reach(true) })
    }
}
