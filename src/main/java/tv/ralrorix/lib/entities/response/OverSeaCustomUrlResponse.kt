/*
 * Holds a CustomUrl and a nullable Long time, and both setters are private.
 */
package tv.ralrorix.lib.entities.response

import tv.ralrorix.lib.entities.model.CustomUrl

/**
 * 自定义的推流地址
 */

class OverSeaCustomUrlResponse : BaseResponse() {
    var data: CustomUrl? = null
        private set
    var time: Long? = null
        private set
}
