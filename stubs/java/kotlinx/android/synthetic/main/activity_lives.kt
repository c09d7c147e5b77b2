// Stand-in for the Kotlin Android Extensions' synthetic accessors of layout activity_lives (the plugin
// can't run in this build): each property finds its view by id.
package kotlinx.android.synthetic.main.activity_lives

import android.app.Activity
import android.support.design.widget.BottomNavigationView
import tv.ralrorix.assistant.R

val Activity.navigation: BottomNavigationView get() = findViewById(R.id.navigation)
