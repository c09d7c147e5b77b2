/*
 * Image-backed View whose type is chosen from isCaption during construction.
 */
package com.ralrorix.stream.model

import android.graphics.Bitmap

class StickerScene(val image: Bitmap, var isCaption: Boolean = false,
                   val scrollType : Int) : View() {
    init {
        // Type is set only here, so changing isCaption later leaves type as it was.
        if(isCaption) {
            type = VIEW_TYPE_CAPTION
        } else {
            type = VIEW_TYPE_STICKER
        }
    }
}
