// Stand-in for the Kotlin Android Extensions' synthetic accessors of layout resolution_dialog_layout (the plugin
// can't run in this build): each property finds its view by id.
package kotlinx.android.synthetic.main.resolution_dialog_layout.view

import android.widget.TextView
import android.view.View
import tv.ralrorix.assistant.R

val View.tv_resolution_ratio_1080: TextView get() = findViewById(R.id.tv_resolution_ratio_1080)
val View.tv_resolution_ratio_540: TextView get() = findViewById(R.id.tv_resolution_ratio_540)
val View.tv_resolution_ratio_720: TextView get() = findViewById(R.id.tv_resolution_ratio_720)
