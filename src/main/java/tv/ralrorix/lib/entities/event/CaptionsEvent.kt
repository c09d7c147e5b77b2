/*
 * Event carrying a caption bitmap, its text, size and single flag. Its type is CAPTIONS_MARK_EDIT
 * (1) or CAPTIONS_MARK_RESORE (2).
 */
package tv.ralrorix.lib.entities.event

import android.graphics.Bitmap

class CaptionsEvent(bitmap: Bitmap?, type: Int?, isSingle: Boolean?, content: String?, textSize: Int?)  {
    var bitmap: Bitmap? = bitmap
    var type: Int? = type //1编辑图片 2还原图片
    var content: String? = content
    var isSingle: Boolean? = isSingle
    var textSize: Int? = textSize

    companion object {
        val CAPTIONS_MARK_EDIT = 1
        val CAPTIONS_MARK_RESORE = 2
    }
}
