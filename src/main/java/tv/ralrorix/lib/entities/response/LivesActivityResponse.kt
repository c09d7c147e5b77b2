/*
 * A response holding an optional, read-only array of Live entries.
 */
package tv.ralrorix.lib.entities.response

import tv.ralrorix.lib.entities.model.Live

class LivesActivityResponse : BaseResponse() {
    var list:Array<Live>? = null
        private set
}
