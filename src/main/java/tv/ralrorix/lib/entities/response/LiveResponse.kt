/*
 * A response exposing one optional Live, which callers can read but cannot set.
 */
package tv.ralrorix.lib.entities.response

import tv.ralrorix.lib.entities.model.Live

class LiveResponse : BaseResponse() {
    var live: Live? = null
        private set
}
