/*
 * Throttles repeated clicks with one timestamp shared by both click checks, and adds helpers for
 * full-screen windows and scrolling single-line text. A click check that returns false records the
 * current time, so reading either property moves the baseline for the other.
 */
package tv.ralrorix.lib.utils

import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

object UiUtil {
    private val MAX_CLICK_DELAY_TIME: Long = 1000
    private val MIN_CLICK_DELAY_TIME: Long = 500
    private var lastClickTime = 0L

    /**
     * 防止快速点击， 判断是否是快速点击
     */
    val isFastDoubleClick: Boolean
        get() {
            val curClickTime = System.currentTimeMillis()
            val delay = curClickTime - lastClickTime
            // Only an accepted click resets lastClickTime. If a click is accepted at 10000 ms, a
            // call at 10300 gives a delay of 300 and returns true. A call at 10600 gives 600,
            // returns false and sets a new baseline. A delay of 0 or below counts as accepted.
            if (delay in 1..MIN_CLICK_DELAY_TIME - 1) {
                return true
            }
            lastClickTime = curClickTime
            return false
        }

    /**
     * Renamed for the JVM because the property getter already compiles to isFastDoubleClick().
     */
    @JvmName("fastDoubleClick")
    fun isFastDoubleClick() = isFastDoubleClick

    val isSlowDoubleClick: Boolean
        get() {
            val curClickTime = System.currentTimeMillis()
            val delay = curClickTime - lastClickTime
            if (delay in 1..MAX_CLICK_DELAY_TIME - 1) {
                return true
            }
            lastClickTime = curClickTime
            return false
        }

    fun fullScreen(window: Window) {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        val decorView = window.decorView
        decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
    }

    // 设置 TextView 文字滚动（配合单行模式）
    fun setTextMarquee(textView: TextView?) {
        if (textView != null) {
            textView.ellipsize = TextUtils.TruncateAt.MARQUEE // 跑马灯效果
            textView.isSingleLine = true // 设置为单行模式。
            textView.isSelected = true // 设置为选中状态
            textView.isFocusable = true // 强制获取焦点。
            textView.isFocusableInTouchMode = true // 设置在触摸状态下获取焦点
        }
    }
}
