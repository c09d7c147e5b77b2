// Stand-in for the Kotlin Android Extensions' synthetic accessors of layout ui_auth (the plugin
// can't run in this build): each property finds its view by id.
package kotlinx.android.synthetic.main.ui_auth

import android.app.Activity
import android.widget.EditText
import android.view.View
import tv.ralrorix.assistant.R

val Activity.auth_back: View get() = findViewById(R.id.auth_back)
val Activity.btn_auth: View get() = findViewById(R.id.btn_auth)
val Activity.et_id: EditText get() = findViewById(R.id.et_id)
val Activity.et_name: EditText get() = findViewById(R.id.et_name)
