/*
 * Holds a process-wide Context, stored by setCtx and read through ctx by other code.
 */
package com.ralrorix.stream.util

import android.content.Context

class Constants {
    companion object {
        @JvmField
        var ctx: Context? = null

        fun setCtx(context: Context?) {
            ctx = context
        }
    }
}
