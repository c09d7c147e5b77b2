// Stand-in for the Kotlin Android Extensions' synthetic accessors of layout dialog_single_qr_code (the plugin
// can't run in this build), the View ones its importer takes from a fragment's view: each property finds its view by id.
package kotlinx.android.synthetic.main.dialog_single_qr_code.view

import android.view.View
import android.widget.TextView
import tv.ralrorix.assistant.R
import tv.ralrorix.assistant.widget.RalrorixImageView

val View?.iv_qr_code: RalrorixImageView get() = this!!.findViewById(R.id.iv_qr_code)
val View?.tv_hint: TextView get() = this!!.findViewById(R.id.tv_hint)
