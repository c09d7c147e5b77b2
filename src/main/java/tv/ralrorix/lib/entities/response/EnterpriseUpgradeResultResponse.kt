/*
 * A response adding an optional, writable EnterpriseUpgradeResultInfo payload to the base status
 * fields.
 */
package tv.ralrorix.lib.entities.response

import tv.ralrorix.lib.entities.model.EnterpriseUpgradeResultInfo

class EnterpriseUpgradeResultResponse : BaseResponse() {
    var data: EnterpriseUpgradeResultInfo? = null
}
