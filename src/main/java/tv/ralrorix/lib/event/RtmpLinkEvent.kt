/*
 * Carries an RTMP link and live id, plus an optional QR code URL that can be edited later.
 */
package tv.ralrorix.lib.event

class RtmpLinkEvent(val rtmpLink :String, val liveId:String, qrcodeUrl:String?=null) {
    /**
     * Starts as the constructor's qrcodeUrl, which is null when omitted.
     */
    var editQrcodeUrl:String? = qrcodeUrl

    companion object {
        val RTMP_LINK = 1
    }
}
