/*
 * Shared stateless click handler that shows a coming-soon toast, ignoring taps UiUtil judges to be
 * fast double clicks.
 */
package tv.ralrorix.assistant.activity

import android.view.View
import com.blankj.utilcode.util.ToastUtils
import tv.ralrorix.assistant.R
import tv.ralrorix.assistant.utils.UiUtil

internal object PortraitComingSoonClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        if (UiUtil.isFastDoubleClick()) return
        ToastUtils.showShort(R.string.toast_coming_soon)
    }
}
