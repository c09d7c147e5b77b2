/*
 * Wraps a LiveInfo array whose setter is private to this class.
 */
package tv.ralrorix.lib.entities.response2

import tv.ralrorix.lib.entities.response.BaseResponse

class LivesResponceTianyi : BaseResponse() {
    var data: Array<LiveInfo>? = null
        private set
}
