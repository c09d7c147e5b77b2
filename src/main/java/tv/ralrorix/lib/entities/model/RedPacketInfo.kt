/*
 * Red packet id and description, both defaulting to empty strings rather than null.
 */
package tv.ralrorix.lib.entities.model

class RedPacketInfo {
    var redPacketId: String = ""
    var desc: String = ""
}
