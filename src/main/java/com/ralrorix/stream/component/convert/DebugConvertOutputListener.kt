/*
 * Callback that receives converted frames as a Bitmap for debugging.
 */
package com.ralrorix.stream.component.convert

import android.graphics.Bitmap

interface DebugConvertOutputListener {
    fun onDebugConverted(bmp: Bitmap)
}
