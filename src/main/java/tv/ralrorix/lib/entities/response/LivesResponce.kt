/*
 * A response with a page count that defaults to zero and an array of Live entries, both read-only.
 */
package tv.ralrorix.lib.entities.response

import tv.ralrorix.lib.entities.model.Live

class LivesResponce : BaseResponse() {
    var pageCount: Int = 0
        private set
    var activities:Array<Live>? = null
        private set
}
