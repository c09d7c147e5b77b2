/*
 * Debounces clicks and sets up full-screen windows and scrolling text. The two click checks share
 * one last-click time, so calling both for the same tap changes each other's result.
 */
package tv.ralrorix.assistant.utils

import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

object UiUtil {
    private val MIN_CLICK_DELAY_TIME: Long = 500      // 500 ms
    private val MAX_CLICK_DELAY_TIME: Long = 2000      // 2 s

    private var lastClickTime = 0L;

    /**
     * True when 1 to 499 ms have passed since the last accepted click. The time is stored only
     * when returning false, so rapid taps are measured from the first accepted one. After a click
     * accepted at 1000, taps at 1300 and 1600 give true, then false. A gap of 0 ms counts as a new
     * click.
     */
    val isFastDoubleClick: Boolean
        get() {
            var flag: Boolean
            val curClickTime = System.currentTimeMillis()
            val timeD = curClickTime - lastClickTime

            if (MIN_CLICK_DELAY_TIME - 1 >= timeD && timeD >= 1) {
                flag = true
            } else {
                lastClickTime = curClickTime
                flag = false
            }

            return flag
        }

    /**
     * The same check, for callers that write it as a call.
     */
    @JvmName("checkFastDoubleClick")
    fun isFastDoubleClick(): Boolean = isFastDoubleClick

    /**
     * Same rule with a window of 1 to 1999 ms.
     */
    val isSlowDoubleClick: Boolean
        get() {
            var flag: Boolean
            val curClickTime = System.currentTimeMillis()
            val timeD = curClickTime - lastClickTime

            if (MAX_CLICK_DELAY_TIME - 1 >= timeD && timeD >= 1) {
                flag = true
            } else {
                lastClickTime = curClickTime
                flag = false
            }

            return flag
        }

    /**
     * Sets the fullscreen window flag and hides the navigation and status bars in non-sticky
     * immersive mode. A swipe brings the bars back until this is called again.
     */
    fun fullScreen(window: Window)
    {
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        val decorView = window.decorView
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE
    }
    /**
     * Null views are ignored. A marquee only scrolls on single-line text that is selected, hence
     * the selection and focus settings.
     */
    fun setTextMarquee(textView: TextView?)
    {
        textView?.let {
            it.ellipsize = TextUtils.TruncateAt.MARQUEE
            it.isSingleLine = true
            it.isSelected = true
            it.isFocusable = true
            it.isFocusableInTouchMode = true
        }
    }
}
