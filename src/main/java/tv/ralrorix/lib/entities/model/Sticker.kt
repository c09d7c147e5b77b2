/*
 * Base overlay for image stickers, holding status, source url, rotation, scale, a preview flag and
 * a bitmap, all seeded from the constructor.
 */
package tv.ralrorix.lib.entities.model

import android.graphics.Bitmap

open class Sticker(w: Float,
              h: Float,
              pw: Float,
              ph: Float,
              transform: FloatArray?,
              status: Int,
              url: String?,
              bmp: Bitmap?,
              val isFromSD: Boolean = false,
              name: String = "sticker") : Overlay(w, h, pw, ph, transform, name) {
    /**
     * The PUBLISHING default is replaced in init by the constructor's status argument.
     */
    var status = STATUS_PUBLISHING
    var url: String? = null
    var degree: Float = 0.toFloat()
    /**
     * Transient, so Java serialization and Gson skip the bitmap.
     */
    @Transient
    var bmp: Bitmap? = null
    var scale = 1.0f
    var hasShowInPreview: Boolean = false
    init {
        this.status = status
        this.url = url
        this.bmp = bmp
    }

    companion object {
        val STATUS_PUBLISHING = 0
        val STATUS_COMPLETED = 1
        val STATUS_NONE = 2
    }
}
