package tv.ralrorix.assistant.activity

import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import tv.ralrorix.assistant.utils.UiUtil

/**
 * The beauty button of both live rooms: switches the beauty filter of the room's scene on (strength
 * 40 of 100, the filter's 1.0) and off again; the button is activated while it is on.
 */
internal class BeautyClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        if (UiUtil.isFastDoubleClick) return
        val activity = ActivityUtils.getActivityByContext(v.context)
        val streamManager = (activity as? PortraitLiveActivity)?.streamManager
                ?: (activity as? LandscapeLiveActivity)?.streamManager ?: return
        streamManager.setBeautyFilter(if (streamManager.hasBeauty()) null else 40)
        v.isActivated = streamManager.hasBeauty()
    }

    /** The listener as a value, for the room that passes BeautyClickListener itself. */
    companion object : View.OnClickListener by BeautyClickListener()
}
