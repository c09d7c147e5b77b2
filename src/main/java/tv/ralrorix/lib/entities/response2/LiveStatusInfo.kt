/*
 * Holds one live status code, zero until something assigns it.
 */
package tv.ralrorix.lib.entities.response2

class LiveStatusInfo {
    var liveStatus: Int = 0
}
