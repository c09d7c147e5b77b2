/*
 * Base overlay with sizes, an optional transform array and a name that defaults to "overlay". Its
 * type selects sticker, caption or picture-in-picture.
 */
package tv.ralrorix.lib.entities.model

/**
 * <p/>
 * 叠加
 */
open class Overlay(var w: Float,
                   var h: Float,
                   var pw: Float,
                   var ph: Float,
                   var transform: FloatArray?,
                   var name: String = "overlay") {
    companion object {
        val TYPE_STICKER= 0 //贴纸
        val TYPE_CAPTION= 1 //字幕
        val TYPE_PIP = 2    //画中画
    }
    /**
     * Defaults to TYPE_STICKER (0), so subclasses must set the caption (1) or picture-in-picture
     * (2) type themselves.
     */
    var type = TYPE_STICKER
}
