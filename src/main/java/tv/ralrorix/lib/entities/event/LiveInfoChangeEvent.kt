/*
 * Event wrapping a changed LiveInfo, set from the constructor's non-null argument.
 */
package tv.ralrorix.lib.entities.event

import tv.ralrorix.lib.entities.response2.LiveInfo

class LiveInfoChangeEvent(live: LiveInfo)  {
    var liveInfo: LiveInfo? = null

    init {
        liveInfo = live
    }
}
