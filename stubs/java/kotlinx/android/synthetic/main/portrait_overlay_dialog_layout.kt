// Stand-in for the Kotlin Android Extensions' synthetic accessors of layout portrait_overlay_dialog_layout (the plugin
// can't run in this build): each property finds its view by id.
package kotlinx.android.synthetic.main.portrait_overlay_dialog_layout

import android.support.v4.app.Fragment
import android.view.View
import tv.ralrorix.assistant.R

val Fragment.rl_overlay_cancel: View get() = view!!.findViewById(R.id.rl_overlay_cancel)
val Fragment.tv_local_photo_album: View get() = view!!.findViewById(R.id.tv_local_photo_album)
val Fragment.tv_material_library: View get() = view!!.findViewById(R.id.tv_material_library)
