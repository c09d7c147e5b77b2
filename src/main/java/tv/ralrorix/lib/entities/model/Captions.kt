/*
 * A Sticker subclass for caption overlays that carries text, a text size and an optional subtitle
 * whose style is one of the CAPTION_STYLE constants held in subType; the init block marks it as a
 * caption overlay.
 */
package tv.ralrorix.lib.entities.model

class Captions(
    w: Float, h: Float, pw: Float, ph: Float,
    var isSingle: Boolean, var content: String,
    var textSize: Int
) : Sticker(w, h, pw, ph, null, STATUS_NONE, null, null, false, "caption") {

    companion object {
        // 无字幕
        val CAPTION_STYLE_NONE = 0
        // 外包气泡
        val CAPTION_STYLE_SUB_BG_WRAP = 1
        // 满屏气泡
        val CAPTION_STYLE_SUB_BG_MATCH = 2
        // 无背景
        val CAPTION_STYLE_SUB_NO_BG = 3
        // 发布中
        val STATUS_PUBLISHING = 0
        // 已结束
        val STATUS_COMPLETED = 1
        // 未选择
        val STATUS_NONE = 2
    }

    init {
        type = Overlay.TYPE_CAPTION
    }

    /**
     * caption style
     */
    var subOffset: Int = 0
    var subContent: String? = null
    var subType: Int = CAPTION_STYLE_NONE
    var subTextSize: Float = 0f

    fun hasSubTitle(): Boolean {
        return subType != CAPTION_STYLE_NONE
    }

    /**
     * Always the inverse of hasSubTitle, so only a caption with no subtitle style scrolls.
     */
    fun needScrolling(): Boolean {
        return subType == CAPTION_STYLE_NONE
    }
}
