/*
 * Extends Overlay, passing w, h, pw, ph and transform straight up, and adds smoothing, similarity,
 * a green-filter flag and an optional bitmap.
 */
package tv.ralrorix.lib.entities.model

import android.graphics.Bitmap

class PipOverlay(
    w: Float,
    h: Float,
    pw: Float,
    ph: Float,
    transform: FloatArray?,
    var smooth:Int,
    var similarity:Int,
    var useGreenFilter:Boolean,
    var imageBitmap: Bitmap? = null
) :
    Overlay(w, h, pw, ph, transform)
