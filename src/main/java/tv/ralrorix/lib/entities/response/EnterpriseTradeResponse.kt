/*
 * A response adding an optional, freely writable EnterpriseTrade payload to the base status
 * fields.
 */
package tv.ralrorix.lib.entities.response

import tv.ralrorix.lib.entities.model.EnterpriseTrade

class EnterpriseTradeResponse: BaseResponse() {
    var data: EnterpriseTrade?=null
}
