package com.ralrorix.stream.utils

import android.graphics.Color

object ColorUtil {
    /**
     * An ARGB color int as the GL form {red, green, blue, alpha}, each 0..1.
     */
    @JvmStatic
    fun valueOf(color: Int): FloatArray {
        return floatArrayOf(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f)
    }
}
