// Stand-in for the Kotlin Android Extensions' synthetic accessors of layout show_content_dialog (the plugin
// can't run in this build), the View ones its importer takes from .view: each property finds its view by id.
package kotlinx.android.synthetic.main.show_content_dialog.view

import android.view.View
import android.widget.TextView
import tv.ralrorix.assistant.R

val View?.tv_show_content_back: TextView get() = this!!.findViewById(R.id.tv_show_content_back)
