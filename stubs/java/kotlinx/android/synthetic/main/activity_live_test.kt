// Stand-in for the Kotlin Android Extensions accessors of layout activity_live_test (the compiler plugin can't be loaded).
package kotlinx.android.synthetic.main.activity_live_test

import android.app.Activity
import android.view.TextureView
import android.view.View
import tv.ralrorix.assistant.R

/**
 * Every read calls findViewById again, unlike the plugin, which caches views per activity.
 */
val Activity.preview_view: TextureView get() = findViewById(R.id.preview_view)
val Activity.iv_try: View get() = findViewById(R.id.iv_try)
val Activity.iv_flash: View get() = findViewById(R.id.iv_flash)
val Activity.rl_live_back: View get() = findViewById(R.id.rl_live_back)
val Activity.rl_cam: View get() = findViewById(R.id.rl_cam)
val Activity.rl_green: View get() = findViewById(R.id.rl_green)
val Activity.rl_background: View get() = findViewById(R.id.rl_background)
val Activity.rl_mark: View get() = findViewById(R.id.rl_mark)
val Activity.rl_tip: View get() = findViewById(R.id.rl_tip)
val Activity.rl_hint: View get() = findViewById(R.id.rl_hint)
val Activity.rl_share: View get() = findViewById(R.id.rl_share)
val Activity.tv_next: View get() = findViewById(R.id.tv_next)
val Activity.tv_next2: View get() = findViewById(R.id.tv_next2)
