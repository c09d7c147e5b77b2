// Stand-in for the Kotlin Android Extensions' synthetic accessors of layout portrait_item_watermark (the plugin
// can't run in this build): each property finds its view by id.
package kotlinx.android.synthetic.main.portrait_item_watermark.view

import android.widget.ImageView
import android.view.View
import tv.ralrorix.assistant.R

val View.iv_watermark: ImageView get() = findViewById(R.id.iv_watermark)
