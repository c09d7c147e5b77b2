// Stand-in for the Kotlin Android Extensions' synthetic accessors of layout portrait_dialog_watermark_list (the plugin
// can't run in this build): each property finds its view by id.
package kotlinx.android.synthetic.main.portrait_dialog_watermark_list

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import tv.ralrorix.assistant.R

val Fragment.rv_watermark: RecyclerView get() = view!!.findViewById(R.id.rv_watermark)
val Fragment.signal_source_dialog_cancel: View get() = view!!.findViewById(R.id.signal_source_dialog_cancel)
val Fragment.signal_source_dialog_ok: View get() = view!!.findViewById(R.id.signal_source_dialog_ok)
val Fragment.watermark_refresh_layout: SwipeRefreshLayout get() = view!!.findViewById(R.id.watermark_refresh_layout)
