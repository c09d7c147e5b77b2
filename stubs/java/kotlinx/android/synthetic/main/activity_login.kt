// Stand-in for the Kotlin Android Extensions' synthetic accessors of layout activity_login (the plugin
// can't run in this build): each property finds its view by id.
package kotlinx.android.synthetic.main.activity_login

import android.widget.*
import tv.ralrorix.assistant.R
import android.app.Activity

val Activity.et_login: TextView get() = findViewById(R.id.et_login)
val Activity.et_login_account: EditText get() = findViewById(R.id.et_login_account)
val Activity.et_login_password: EditText get() = findViewById(R.id.et_login_password)
val Activity.tv_register: TextView get() = findViewById(R.id.tv_register)
val Activity.tv_forget_password: TextView get() = findViewById(R.id.tv_forget_password)
