// Stand-in for the Kotlin Android Extensions' synthetic accessors of layout fragment_mine (the plugin
// can't run in this build): each property finds its view by id.
package kotlinx.android.synthetic.main.fragment_mine

import android.support.v4.app.Fragment
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import tv.ralrorix.assistant.R

val Fragment.tv_nick_name: TextView get() = view!!.findViewById(R.id.tv_nick_name)
val Fragment.tv_user_level: TextView get() = view!!.findViewById(R.id.tv_user_level)
val Fragment.tv_version: TextView get() = view!!.findViewById(R.id.tv_version)
val Fragment.tv_service_agreement: TextView get() = view!!.findViewById(R.id.tv_service_agreement)
val Fragment.tv_privacy_policy: TextView get() = view!!.findViewById(R.id.tv_privacy_policy)
val Fragment.iv_icon: ImageView get() = view!!.findViewById(R.id.iv_icon)
val Fragment.fl_about: View get() = view!!.findViewById(R.id.fl_about)
val Fragment.fl_cancel: View get() = view!!.findViewById(R.id.fl_cancel)
val Fragment.fl_version: View get() = view!!.findViewById(R.id.fl_version)
val Fragment.bt_exit: Button get() = view!!.findViewById(R.id.bt_exit)
