/*
 * Pairs the BaseResponse envelope with a RegisterInfo payload, null unless assigned.
 */
package tv.ralrorix.lib.entities.response2

import tv.ralrorix.lib.entities.model.RegisterInfo
import tv.ralrorix.lib.entities.response.BaseResponse

class RegisterResponseTianyi : BaseResponse() {
    var data: RegisterInfo? = null
}
