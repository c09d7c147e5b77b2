/*
 * Builds and shows two-button AlertDialogs from string resource ids, either with a title and
 * custom view or with a plain message.
 */
package tv.ralrorix.lib.utils

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.view.View
import tv.ralrorix.lib.R

object DialogUtil {

    /**
     * Either listener may be null, in which case that button only dismisses the dialog.
     */
    fun show(
        context: Context,
        title: Int,
        view: View?,
        positive: Int,
        positiveListener: DialogInterface.OnClickListener?,
        negative: Int,
        negativeListener: DialogInterface.OnClickListener?,
        cancelable: Boolean = true
    ) {
        val dialog = AlertDialog.Builder(context)
            .setTitle(title)
            .setView(view)
            .setPositiveButton(positive, positiveListener)
            .setNegativeButton(negative, negativeListener)
            .setCancelable(cancelable)
            .create()
        dialog.show()
        // getButton returns the buttons only after show() has built the dialog, so the blue text
        // colour is applied here, after showing.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getColor(R.color.colorTextBlue));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getColor(R.color.colorTextBlue));
    }


    /**
     * Shows a message instead of a view, and leaves the buttons in their default colours.
     */
    fun showWithMessage(
        context: Context,
        message: Int,
        positive: Int,
        positiveListener: DialogInterface.OnClickListener?,
        negative: Int,
        negativeListener: DialogInterface.OnClickListener?,
        cancelable: Boolean = true
    ) {
        AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(positive, positiveListener)
            .setNegativeButton(negative, negativeListener)
            .setCancelable(cancelable)
            .create()
            .show()
    }
}
