/*
 * Stores the inverse of the checkbox state, so checking it turns the stop-live tip off; passing
 * true commits the write synchronously.
 */
package tv.ralrorix.assistant.activity

import android.widget.CompoundButton
import com.blankj.utilcode.util.SPUtils

internal object PortraitLiveActivityInitStopLiveTipListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        SPUtils.getInstance().put("tv.ralrorix.box.stoplive.tip.open", !isChecked, true)
    }
}
