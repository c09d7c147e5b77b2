// Stand-in for the Kotlin Android Extensions' synthetic accessors of layout activity_create_live (the plugin
// can't run in this build): each property finds its view by id.
package kotlinx.android.synthetic.main.activity_create_live

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import tv.ralrorix.assistant.R

val Activity.iv_create_live_back: ImageView get() = findViewById(R.id.iv_create_live_back)
val Activity.et_live_details: EditText get() = findViewById(R.id.et_live_details)
val Activity.bt_create_live: Button get() = findViewById(R.id.bt_create_live)
val Activity.tv_show_live_time: TextView get() = findViewById(R.id.tv_show_live_time)
val Activity.tv_set_time: TextView get() = findViewById(R.id.tv_set_time)
val Activity.iv_live_landscape_preview: ImageView get() = findViewById(R.id.iv_live_landscape_preview)
val Activity.iv_live_portrait_preview: ImageView get() = findViewById(R.id.iv_live_portrait_preview)
