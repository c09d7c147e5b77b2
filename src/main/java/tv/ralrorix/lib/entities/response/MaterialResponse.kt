/*
 * A response carrying a type string and a MaterialInfo payload, both read-only outside this class.
 */
package tv.ralrorix.lib.entities.response

import tv.ralrorix.lib.entities.model.danmu.MaterialInfo

class MaterialResponse : BaseResponse() {
    var type: String? = null
        private set
    var data: MaterialInfo? = null
        private set
}
