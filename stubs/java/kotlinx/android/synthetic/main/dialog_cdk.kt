// Stand-in for the Kotlin Android Extensions' synthetic accessors of layout dialog_cdk (the plugin
// can't run in this build): each property finds its view by id.
package kotlinx.android.synthetic.main.dialog_cdk

import android.support.v4.app.Fragment
import android.widget.EditText
import android.widget.TextView
import tv.ralrorix.assistant.R

val Fragment.tv_cdk_copy: TextView get() = view!!.findViewById(R.id.tv_cdk_copy)
val Fragment.tv_cdk_cancel: TextView get() = view!!.findViewById(R.id.tv_cdk_cancel)
val Fragment.tv_cdk_confirm: TextView get() = view!!.findViewById(R.id.tv_cdk_confirm)
val Fragment.et_cdk: EditText get() = view!!.findViewById(R.id.et_cdk)
