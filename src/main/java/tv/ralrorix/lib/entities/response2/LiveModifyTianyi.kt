/*
 * Pairs the BaseResponse envelope with a single LiveInfo payload.
 */
package tv.ralrorix.lib.entities.response2

import tv.ralrorix.lib.entities.response.BaseResponse

class LiveModifyTianyi : BaseResponse() {
    var data: LiveInfo? = null
}
