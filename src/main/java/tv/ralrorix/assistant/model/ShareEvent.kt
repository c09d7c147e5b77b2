/*
 * Event carrying a single share target code; the constants 0 to 3 name the four share targets.
 */
package tv.ralrorix.assistant.model

data class ShareEvent(var type: Int) {
    companion object {
        /**
         * 微信好友
         */
        val SHARE_WEIXIN_FRIEND = 0x00
        /**
         * 微信朋友圈
         */
        val SHARE_WEIXIN_MOMENTS = 0x01
        /**
         * QQ好友
         */
        val SHARE_QQ_FRIEND = 0x02
        /**
         * 微博
         */
        val SHARE_WEIBO = 0x03
    }
}
