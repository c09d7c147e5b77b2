/*
 * Event wrapping a LiveInfo in a nullable field, even though the constructor argument is non-null.
 */
package tv.ralrorix.lib.event

import tv.ralrorix.lib.entities.response2.LiveInfo

class LiveInfoChangeEvent(live: LiveInfo) {
    var liveInfo: LiveInfo? = live
}
