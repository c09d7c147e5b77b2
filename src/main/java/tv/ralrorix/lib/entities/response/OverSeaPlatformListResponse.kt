/*
 * Holds PlatformListInfo data and a nullable Long time, both set only inside the class.
 */
package tv.ralrorix.lib.entities.response

import tv.ralrorix.lib.entities.model.PlatformListInfo

class OverSeaPlatformListResponse : BaseResponse() {
    var data: PlatformListInfo? = null
        private set
    var time: Long? = null
        private set
}
