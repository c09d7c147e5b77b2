/*
 * A response carrying a type string and a DanmuInfo payload, both read-only outside this class.
 */
package tv.ralrorix.lib.entities.response

import tv.ralrorix.lib.entities.model.danmu.DanmuInfo

class DanmuResponse : BaseResponse() {
    var type: String? = null
        private set
    var data: DanmuInfo? = null
        private set
}
