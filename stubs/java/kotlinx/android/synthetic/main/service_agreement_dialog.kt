// Stand-in for the Kotlin Android Extensions' synthetic accessors of layout service_agreement_dialog (the plugin
// can't run in this build): each property finds its view by id.
package kotlinx.android.synthetic.main.service_agreement_dialog.view

import android.widget.*
import tv.ralrorix.assistant.R
import android.view.View

val View.tv_agreement_content: TextView get() = findViewById(R.id.tv_agreement_content)
val View.rl_agreement_agree: View get() = findViewById(R.id.rl_agreement_agree)
val View.rl_agreement_disagree: View get() = findViewById(R.id.rl_agreement_disagree)
