/*
 * Shows the coming-soon toast on click, ignoring clicks when UiUtil.isFastDoubleClick returns
 * true; one shared object serves every view.
 */
package tv.ralrorix.assistant.activity

import android.view.View

import com.blankj.utilcode.util.ToastUtils

import tv.ralrorix.assistant.R
import tv.ralrorix.assistant.utils.UiUtil

internal object ToastComingSoonClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        if (UiUtil.isFastDoubleClick()) {
            return
        }
        ToastUtils.showShort(R.string.toast_coming_soon)
    }
}
