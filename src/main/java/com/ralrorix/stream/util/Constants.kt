package com.ralrorix.stream.util

import android.content.Context

class Constants {
    companion object {
        /**
         * Process-wide and null until assigned, so readers must handle null.
         */
        var ctx: Context? = null
    }
}
