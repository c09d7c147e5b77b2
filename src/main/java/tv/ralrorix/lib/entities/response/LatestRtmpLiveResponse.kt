/*
 * A response exposing an optional RtmpLive under the name pub, which is read-only to callers.
 */
package tv.ralrorix.lib.entities.response

import tv.ralrorix.lib.entities.model.RtmpLive

class LatestRtmpLiveResponse : BaseResponse() {
    var pub: RtmpLive? = null
        private set
}
