/*
 * Stores the opposite of the checkbox state under the stop-live tip key through SPUtils,
 * committing synchronously on every change.
 */
package tv.ralrorix.assistant.activity

import android.widget.CompoundButton

import com.blankj.utilcode.util.SPUtils

internal object StopLiveTipCheckedListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        SPUtils.getInstance().put("tv.ralrorix.box.stoplive.tip.open", !isChecked, true)
    }
}
