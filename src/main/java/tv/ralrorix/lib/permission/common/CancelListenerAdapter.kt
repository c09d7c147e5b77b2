/*
 * Wraps a Kotlin function as a dialog cancel listener, passing the cancelled dialog straight to
 * that function.
 */
package tv.ralrorix.lib.permission.common

import android.content.DialogInterface

/**
 * 将 Kotlin 的函数对象转换为 DialogInterface.OnCancelListener
 */
@Suppress("unused")
internal class CancelListenerAdapter(private val function: (dialog: DialogInterface) -> Unit)
    : DialogInterface.OnCancelListener {

    override fun onCancel(di: DialogInterface) {
        function(di)
    }
}
