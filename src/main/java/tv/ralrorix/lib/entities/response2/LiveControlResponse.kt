/*
 * Wraps a live status payload in the shared BaseResponse envelope.
 */
package tv.ralrorix.lib.entities.response2

import tv.ralrorix.lib.entities.response.BaseResponse

class LiveControlResponse : BaseResponse() {
    var data: LiveStatusInfo? = null


}
