/*
 * A response adding an optional, freely writable EnterpriseInfo payload to the base status fields.
 */
package tv.ralrorix.lib.entities.response

import tv.ralrorix.lib.entities.model.EnterpriseInfo

class EnterpriseResponse: BaseResponse() {
    var data: EnterpriseInfo?=null
}
