/*
 * Caption event that carries a bitmap, text content, text size and single flag, along with an int
 * type. The companion defines two values for that type.
 */
package tv.ralrorix.lib.event

import android.graphics.Bitmap

class CaptionsEvent {


    var bitmap: Bitmap? = null
    var type: Int? = null
    var textSize: Int? = null
    var isSingle: Boolean? = null
    var content: String? = null

    companion object {
        // 字幕字体修改
        val CAPTIONS_MARK_EDIT = 1


        // 恢复原样
        val CAPTIONS_MARK_RESORE = 2

    }

    /**
     * This is the only constructor. Every argument may be null, and type is not checked against
     * the companion values.
     */
    constructor(bitmap: Bitmap?, type: Int?, isSingle: Boolean?, content: String?, textSize: Int?) {
        this.bitmap = bitmap
        this.type = type
        this.isSingle = isSingle
        this.content = content
        this.textSize = textSize
    }

}
