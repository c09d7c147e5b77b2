// Stand-in for the Kotlin Android Extensions' synthetic accessors of layout activity_register (the plugin
// can't run in this build): each property finds its view by id.
package kotlinx.android.synthetic.main.activity_register

import android.widget.*
import tv.ralrorix.assistant.R
import android.app.Activity
import android.view.View
import tv.ralrorix.assistant.widget.CountDownTextView
import tv.ralrorix.assistant.widget.checkbox.SmoothCheckBox

/**
 * Each property runs findViewById on every read, while the plugin reuses views from its
 * per-activity cache.
 */
val Activity.cb_link: SmoothCheckBox get() = findViewById(R.id.cb_link)
val Activity.ct_register: CountDownTextView get() = findViewById(R.id.ct_register)
val Activity.et_register: TextView get() = findViewById(R.id.et_register)
val Activity.et_register_account: EditText get() = findViewById(R.id.et_register_account)
val Activity.et_register_code: EditText get() = findViewById(R.id.et_register_code)
val Activity.et_register_nick_name: EditText get() = findViewById(R.id.et_register_nick_name)
val Activity.et_register_password: EditText get() = findViewById(R.id.et_register_password)
val Activity.et_register_password_again: EditText get() = findViewById(R.id.et_register_password_again)
val Activity.register_back: View get() = findViewById(R.id.register_back)
val Activity.tv_login_immediately: TextView get() = findViewById(R.id.tv_login_immediately)
val Activity.tv_register_protocol: TextView get() = findViewById(R.id.tv_register_protocol)
val Activity.tv_register_regulations: TextView get() = findViewById(R.id.tv_register_regulations)
