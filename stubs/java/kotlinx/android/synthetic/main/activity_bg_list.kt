// Stand-in for the Kotlin Android Extensions accessors of layout activity_bg_list (the compiler plugin can't be loaded).
package kotlinx.android.synthetic.main.activity_bg_list

import android.app.Activity
import android.view.View
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import tv.ralrorix.assistant.R

/**
 * Each access calls findViewById again, while the plugin keeps found views in a per-activity
 * cache.
 */
val Activity.rv_bg_gallery_pic: SwipeRecyclerView get() = findViewById(R.id.rv_bg_gallery_pic)
val Activity.rv_bg_gallery_video: SwipeRecyclerView get() = findViewById(R.id.rv_bg_gallery_video)
val Activity.tv_pic: View get() = findViewById(R.id.tv_pic)
val Activity.tv_video: View get() = findViewById(R.id.tv_video)
val Activity.tv_cancel: View get() = findViewById(R.id.tv_cancel)
val Activity.tv_save: View get() = findViewById(R.id.tv_save)
val Activity.tv_photo_limit_tips: View get() = findViewById(R.id.tv_photo_limit_tips)
val Activity.tv_video_limit_tips: View get() = findViewById(R.id.tv_video_limit_tips)
