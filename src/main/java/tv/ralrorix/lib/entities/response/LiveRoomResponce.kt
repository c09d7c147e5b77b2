/*
 * A response exposing one optional LiveRoom, which callers can read but cannot set.
 */
package tv.ralrorix.lib.entities.response

import tv.ralrorix.lib.entities.model.LiveRoom

class LiveRoomResponce : BaseResponse() {
    var liveroom: LiveRoom? = null
        private set
}
