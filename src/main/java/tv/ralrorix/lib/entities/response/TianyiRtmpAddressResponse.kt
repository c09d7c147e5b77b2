/*
 * Carries optional TianyiRtmpAddress data, a type taken from the response2 package.
 */
package tv.ralrorix.lib.entities.response

import tv.ralrorix.lib.entities.response2.TianyiRtmpAddress

/**
 * 天翼云rtmp地址响应
 */
class TianyiRtmpAddressResponse : BaseResponse() {
    var data: TianyiRtmpAddress? = null
}
