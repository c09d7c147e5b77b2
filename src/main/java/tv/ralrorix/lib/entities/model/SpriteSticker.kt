/*
 * Overlay that carries a sticker image as either a bitmap or a Glide GifDrawable, along with its
 * status, source url, rotation and resume flag. The image fields are transient, so serialization
 * skips them.
 */
package tv.ralrorix.lib.entities.model

import android.graphics.Bitmap
import com.bumptech.glide.load.resource.gif.GifDrawable

open class SpriteSticker(w: Float, h: Float, pw: Float, ph: Float, transform: FloatArray?, status: Int, url: String?, resume: Boolean? = false, name: String = "sticker") : Overlay(w, h, pw, ph, transform, name) {
    @Transient var bmp: Bitmap? = null
    @Transient var glideDrawableResource: GifDrawable? = null
    var status: Int = 0
    var url: String? = null
    var degree: Float = 0.0f
    var resume: Boolean? = false
    var isGif: Boolean = false
    /**
     * Both dimensions stay -1 until code outside this class assigns them.
     */
    var bitMapW: Int = -1
    var bitMapH: Int = -1

    init {
        this.status = status
        this.url = url
        this.resume = resume
    }

    companion object {
        val STATUS_COMPLETED = 1
        val STATUS_NONE = 2
    }
}
