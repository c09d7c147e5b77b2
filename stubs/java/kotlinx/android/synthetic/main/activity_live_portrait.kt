// Stand-in for the Kotlin Android Extensions' synthetic accessors of layout activity_live_portrait (the plugin
// can't run in this build): each property finds its view by id.
package kotlinx.android.synthetic.main.activity_live_portrait

import android.app.Activity
import tv.ralrorix.assistant.widget.pulltoloadmorelistview.PullToLoadMoreListView
import android.widget.TextView
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import tv.ralrorix.assistant.R

/**
 * Each property looks its view up again on every access, while the plugin stores found views in a
 * cache kept per Kotlin activity.
 */
val Activity.btn_start_live: View get() = findViewById(R.id.btn_start_live)
val Activity.camera_focus_area: View get() = findViewById(R.id.camera_focus_area)
val Activity.ib_live_beauty: View get() = findViewById(R.id.ib_live_beauty)
val Activity.ib_live_layers: View get() = findViewById(R.id.ib_live_layers)
val Activity.ib_live_setting: View get() = findViewById(R.id.ib_live_setting)
val Activity.iv_flash: View get() = findViewById(R.id.iv_flash)
val Activity.iv_live_back: View get() = findViewById(R.id.iv_live_back)
val Activity.iv_live_mirror: View get() = findViewById(R.id.iv_live_mirror)
val Activity.iv_switch_camera: View get() = findViewById(R.id.iv_switch_camera)
val Activity.ll_frame_drop: View get() = findViewById(R.id.ll_frame_drop)
val Activity.ll_live_time: View get() = findViewById(R.id.ll_live_time)
val Activity.mLoadMoreListView: PullToLoadMoreListView get() = findViewById(R.id.mLoadMoreListView)
val Activity.preview_view: TextureView get() = findViewById(R.id.preview_view)
val Activity.rl_count_down_time: View get() = findViewById(R.id.rl_count_down_time)
val Activity.rl_live_back: View get() = findViewById(R.id.rl_live_back)
val Activity.rl_live_setting: View get() = findViewById(R.id.rl_live_setting)
val Activity.rl_live_share: View get() = findViewById(R.id.rl_live_share)
val Activity.rl_live_stop: View get() = findViewById(R.id.rl_live_stop)
val Activity.sticker_view: ViewGroup get() = findViewById(R.id.sticker_view)
val Activity.tv_code_rate: TextView get() = findViewById(R.id.tv_code_rate)
val Activity.tv_count_down_time: TextView get() = findViewById(R.id.tv_count_down_time)
val Activity.tv_drop_frame: TextView get() = findViewById(R.id.tv_drop_frame)
val Activity.tv_frame_rate: TextView get() = findViewById(R.id.tv_frame_rate)
val Activity.tv_landscape_goto_list_bottom: TextView get() = findViewById(R.id.tv_landscape_goto_list_bottom)
val Activity.tv_later_start: View get() = findViewById(R.id.tv_later_start)
val Activity.tv_live_time: TextView get() = findViewById(R.id.tv_live_time)
val Activity.tv_start_now: View get() = findViewById(R.id.tv_start_now)
