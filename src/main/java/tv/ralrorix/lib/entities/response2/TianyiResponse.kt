/*
 * Adds an untyped data payload, null by default, to BaseResponse.
 */
package tv.ralrorix.lib.entities.response2

import tv.ralrorix.lib.entities.response.BaseResponse

class TianyiResponse : BaseResponse() {
    var data: Any? = null
}
