/*
 * Nullable holder for an RTMP target's id, name, URLs and screen type.
 */
package tv.ralrorix.lib.entities.model

class RtmpLive {
    var id: String? = null
    var name: String? = null
    var rtmp_url: String? = null
    var screen_type: String? = null
    var editQrcodeUrl: String? = null
}
