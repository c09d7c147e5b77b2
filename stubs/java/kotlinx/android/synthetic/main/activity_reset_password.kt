// Stand-in for the Kotlin Android Extensions' synthetic accessors of layout activity_reset_password (the plugin
// can't run in this build): each property finds its view by id.
package kotlinx.android.synthetic.main.activity_reset_password

import android.widget.*
import tv.ralrorix.assistant.R
import android.app.Activity
import android.view.View
import tv.ralrorix.assistant.widget.CountDownTextView

val Activity.ct_reset_get_code: CountDownTextView get() = findViewById(R.id.ct_reset_get_code)
val Activity.et_reset_account: EditText get() = findViewById(R.id.et_reset_account)
val Activity.et_reset_and_login: TextView get() = findViewById(R.id.et_reset_and_login)
val Activity.et_reset_code: EditText get() = findViewById(R.id.et_reset_code)
val Activity.et_reset_password: EditText get() = findViewById(R.id.et_reset_password)
val Activity.et_reset_password_again: EditText get() = findViewById(R.id.et_reset_password_again)
val Activity.reset_back: View get() = findViewById(R.id.reset_back)
