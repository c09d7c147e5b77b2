/*
 * Sticker or caption record with an id, bitmap and placement box; its TYPE constants are
 * per-instance fields.
 */
package tv.ralrorix.lib.entities.model

import android.graphics.Bitmap

class StickerModel(val id: Long, val bmp: Bitmap, val x: Float,
                   val y: Float, val w: Float, val h: Float, val type: Int, val isSingle: Boolean) {
    var width: Float? = 0f
    var height: Float? = 0f
    val TYPE_STICKER = 1
    val TYPE_CAPTIONS = 2
}
