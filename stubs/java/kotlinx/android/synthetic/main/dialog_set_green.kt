// Stand-in for the Kotlin Android Extensions accessors of layout dialog_set_green (the compiler plugin can't be loaded).
package kotlinx.android.synthetic.main.dialog_set_green.view

import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import tv.ralrorix.assistant.R

/**
 * A null receiver gives null here, while the plugin's accessors take a non-null View.
 */
val View?.similarity_seekerbar: SeekBar? get() = this?.findViewById(R.id.similarity_seekerbar)
val View?.smooth_seekerbar: SeekBar? get() = this?.findViewById(R.id.smooth_seekerbar)
val View?.similar_add: View? get() = this?.findViewById(R.id.similar_add)
val View?.similar_minus: View? get() = this?.findViewById(R.id.similar_minus)
val View?.smooth_add: View? get() = this?.findViewById(R.id.smooth_add)
val View?.smooth_minus: View? get() = this?.findViewById(R.id.smooth_minus)
val View?.similar_current: EditText? get() = this?.findViewById(R.id.similar_current)
val View?.smooth_current: EditText? get() = this?.findViewById(R.id.smooth_current)
val View?.tv_cancel: View? get() = this?.findViewById(R.id.tv_cancel)
val View?.tv_save: View? get() = this?.findViewById(R.id.tv_save)
