// Stand-in for the Kotlin Android Extensions' synthetic accessors of layout portrait_setting_dialog_layout (the plugin
// can't run in this build): each property finds its view by id.
package kotlinx.android.synthetic.main.portrait_setting_dialog_layout.view

import android.widget.ImageView
import android.view.View
import tv.ralrorix.assistant.R

val View.iv_danmu: View get() = findViewById(R.id.iv_danmu)
val View.iv_mirror: View get() = findViewById(R.id.iv_mirror)
val View.ll_camera: View get() = findViewById(R.id.ll_camera)
val View.ll_danmu: View get() = findViewById(R.id.ll_danmu)
val View.ll_flash: View get() = findViewById(R.id.ll_flash)
val View.ll_mirror: View get() = findViewById(R.id.ll_mirror)
val View.ll_portrait_watermark: View get() = findViewById(R.id.ll_portrait_watermark)
val View.ll_resolution_ratio: View get() = findViewById(R.id.ll_resolution_ratio)
val View.lv_resolution_ratio: ImageView get() = findViewById(R.id.lv_resolution_ratio)
