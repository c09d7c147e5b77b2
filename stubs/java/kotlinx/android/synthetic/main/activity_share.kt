// Stand-in for the Kotlin Android Extensions accessors of layout activity_share (the compiler plugin can't be loaded).
package kotlinx.android.synthetic.main.activity_share

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import tv.ralrorix.assistant.R

val Activity.recycler_view: RecyclerView get() = findViewById(R.id.recycler_view)
val Activity.tv_back: View get() = findViewById(R.id.tv_back)
val Activity.btn_share: View get() = findViewById(R.id.btn_share)
