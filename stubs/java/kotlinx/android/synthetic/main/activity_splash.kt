// Stand-in for the Kotlin Android Extensions' synthetic accessors of layout activity_splash (the plugin
// can't run in this build): each property finds its view by id.
package kotlinx.android.synthetic.main.activity_splash

import android.widget.*
import tv.ralrorix.assistant.R
import android.app.Activity
import android.view.View

val Activity.rl_xieyi: View get() = findViewById(R.id.rl_xieyi)
val Activity.tv_content: TextView get() = findViewById(R.id.tv_content)
val Activity.tv_cancel: TextView get() = findViewById(R.id.tv_cancel)
val Activity.tv_next: TextView get() = findViewById(R.id.tv_next)
