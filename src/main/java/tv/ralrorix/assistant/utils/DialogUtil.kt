/*
 * Shows standard AlertDialogs from string resource ids. One has a title, a custom view and
 * recoloured button texts, and the other shows only a message. Both are cancelable unless the
 * caller passes false. Either listener may be null, in which case the button just dismisses the
 * dialog.
 */
package tv.ralrorix.assistant.utils

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.view.View

import tv.ralrorix.assistant.R

object DialogUtil {
    fun show(context: Context, title: Int, view: View?, positive: Int, positiveListener: DialogInterface.OnClickListener?, negative: Int, negativeListener: DialogInterface.OnClickListener?, cancelable: Boolean = true) {
        val alertDialog = AlertDialog.Builder(context).setTitle(title)
                .setView(view).setPositiveButton(positive, positiveListener)
                .setNegativeButton(negative, negativeListener).setCancelable(cancelable).create()
        // show() must come first, because getButton returns null until the dialog is shown, so
        // recolouring earlier would throw.
        alertDialog.show()
        // Positive text is blue and negative text gray; showWithMessage keeps the theme's colours.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getColor(R.color.colorTextBlue));

        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getColor(R.color.gray9399));

    }

    fun showWithMessage(context: Context, message: Int, positive: Int, positiveListener: DialogInterface.OnClickListener?, negative: Int, negativeListener: DialogInterface.OnClickListener?, cancelable: Boolean = true) {

        val builder = AlertDialog.Builder(context)
                builder.setMessage(message)
                .setPositiveButton(positive, positiveListener)
                .setNegativeButton(negative, negativeListener)
                .setCancelable(cancelable)

        builder.create().show()
    }
}
