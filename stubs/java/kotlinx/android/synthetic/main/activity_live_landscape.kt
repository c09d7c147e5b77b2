// Stand-in for the Kotlin Android Extensions' synthetic accessors of layout activity_live_landscape (the plugin
// can't run in this build): each property finds its view by id.
package kotlinx.android.synthetic.main.activity_live_landscape

import android.app.Activity
import tv.ralrorix.assistant.widget.pulltoloadmorelistview.PullToLoadMoreListView
import android.widget.TextView
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import tv.ralrorix.assistant.R

/**
 * Every access here runs findViewById anew, while the plugin's accessors in a Kotlin activity
 * reuse a cached view.
 */
val Activity.camera_focus_area: View get() = findViewById(R.id.camera_focus_area)
val Activity.ib_live_beauty: View get() = findViewById(R.id.ib_live_beauty)
val Activity.ib_live_layers: View get() = findViewById(R.id.ib_live_layers)
val Activity.iv_flash: View get() = findViewById(R.id.iv_flash)
val Activity.iv_live_danmu: View get() = findViewById(R.id.iv_live_danmu)
val Activity.iv_live_mirror: View get() = findViewById(R.id.iv_live_mirror)
val Activity.iv_switch_camera: View get() = findViewById(R.id.iv_switch_camera)
val Activity.mLoadMoreListView: PullToLoadMoreListView get() = findViewById(R.id.mLoadMoreListView)
val Activity.preview_view: TextureView get() = findViewById(R.id.preview_view)
val Activity.rl_live_switch: View get() = findViewById(R.id.rl_live_switch)
val Activity.sticker_view: ViewGroup get() = findViewById(R.id.sticker_view)
val Activity.tv_landscape_goto_list_bottom: TextView get() = findViewById(R.id.tv_landscape_goto_list_bottom)
