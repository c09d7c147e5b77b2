/*
 * Wraps a Kotlin function as a dialog click listener, passing the dialog and the clicked button or
 * item index to it unchanged.
 */
package tv.ralrorix.lib.permission.common

import android.content.DialogInterface

/**
 * 将 Kotlin 的函数对象转换为 DialogInterface.OnClickListener
 */
internal class ClickListenerAdapter(private val function: (dialog: DialogInterface, which: Int) -> Unit) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, which: Int) {
        function(di, which)
    }
}
