// Stand-in for the Kotlin Android Extensions' synthetic accessors of layout dialog_base_list (the plugin
// can't run in this build): each property finds its view by id.
package kotlinx.android.synthetic.main.dialog_base_list

import android.support.v4.app.Fragment
import android.widget.TextView
import android.view.View
import tv.ralrorix.assistant.R

val Fragment.rv_dialog_base: View get() = view!!.findViewById(R.id.rv_dialog_base)
val Fragment.tv_dialog_base_item1: TextView get() = view!!.findViewById(R.id.tv_dialog_base_item1)
val Fragment.tv_dialog_base_item2: TextView get() = view!!.findViewById(R.id.tv_dialog_base_item2)
val Fragment.tv_dialog_base_item3: TextView get() = view!!.findViewById(R.id.tv_dialog_base_item3)
