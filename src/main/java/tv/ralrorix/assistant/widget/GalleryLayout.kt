/*
 * RelativeLayout item that a ListView in choice mode can check through Checkable. Checking it
 * shows a child marker image and unchecking hides it, while setCheckedIndex writes a number into a
 * child text view.
 */
package tv.ralrorix.assistant.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import tv.ralrorix.assistant.R

class GalleryLayout constructor(
        context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs), Checkable {
    private var mChecked: Boolean = false


    fun setCheckedIndex(index: Int) {
        val textView = findViewById<TextView>(R.id.iv_watermark_choice)
        textView.text = "" + index
    }
    override fun setChecked(checked: Boolean) {
        this.mChecked = checked
        if (checked) {
            val imageView = findViewById<ImageView>(R.id.iv_gallery_shape_choose)
            // The ?. call lets a layout without the marker image still keep its checked flag.
            imageView?.visibility = View.VISIBLE
        } else {
            val imageView = findViewById<ImageView>(R.id.iv_gallery_shape_choose)
            imageView?.visibility = View.GONE
        }
    }

    override fun toggle() {
        // Assigning isChecked calls setChecked, so the marker image follows the toggle.
        isChecked = !mChecked
    }

    override fun isChecked(): Boolean {
        return mChecked
    }

}
