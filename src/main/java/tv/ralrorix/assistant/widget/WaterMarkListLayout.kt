/*
 * Checkable RelativeLayout whose checked state switches the visibility of the same child text view
 * that setCheckedIndex fills with a number, so an unchecked item shows no number.
 */
package tv.ralrorix.assistant.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import android.widget.RelativeLayout
import android.widget.TextView
import tv.ralrorix.assistant.R

class WaterMarkListLayout constructor(
        context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs), Checkable {
    private var mChecked: Boolean = false


    fun setCheckedIndex(index: Int) {
        val textView = findViewById<TextView>(R.id.iv_watermark_choice)
        textView.text = "" + index
    }

    override fun setChecked(checked: Boolean) {
        this.mChecked = checked
        // Only visibility changes here; the number itself stays as setCheckedIndex last set it.
        if (checked) {
            val textView = findViewById<TextView>(R.id.iv_watermark_choice)
            textView.visibility = View.VISIBLE
        } else {
            val textView = findViewById<TextView>(R.id.iv_watermark_choice)
            textView.visibility = View.GONE
        }
    }

    override fun toggle() {
        // Assigning isChecked calls setChecked, so the number's visibility follows the toggle.
        isChecked = !mChecked
    }

    override fun isChecked(): Boolean {
        return mChecked
    }

}
