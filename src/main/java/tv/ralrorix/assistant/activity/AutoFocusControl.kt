package tv.ralrorix.assistant.activity

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import com.ralrorix.stream.ICamera
import com.ralrorix.stream.Stream

class AutoFocusControl(val autoFocusArea: View,
                       val contentView: View,
                       val ralrorixCamera: ICamera) : ICamera.OnAutoFocus {

    init {

        // set the auto focus listener.
        ralrorixCamera.setOnAutoFocusListener(this)
    }

    /**
     * Set auto focus.
     * @param stream stream.
     * @param ev motion event.
     */
    fun autoFocus(stream: Stream, ev: MotionEvent) {

        val x = ev.x

        val y = ev.y

        // set foucs to the camera device.
        ralrorixCamera.setFocus(stream, x, y, contentView.width, contentView.height)

        val layoutParams = autoFocusArea.layoutParams as ViewGroup.MarginLayoutParams

        layoutParams.leftMargin = x.toInt() - layoutParams.width / 2

        layoutParams.topMargin = y.toInt() - layoutParams.height / 2

        autoFocusArea.layoutParams = layoutParams

        autoFocusArea.visibility = View.VISIBLE
    }

    /**
     * On auto focused.
     * @param success true is success or failed otherwise.
     */
    override fun onAutoFocus(success: Boolean) {

        autoFocusArea.visibility = View.GONE
    }
}
