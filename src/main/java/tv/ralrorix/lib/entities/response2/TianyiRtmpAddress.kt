/*
 * Holds one live room's streaming record as mutable properties with defaults and has no behaviour
 * of its own; string addresses and the nested event stay null until assigned.
 */
package tv.ralrorix.lib.entities.response2

class TianyiRtmpAddress {
    var liveId: Long = 0
    var createTime: String? = null
    var rtmpAddr: String? = null
    var HDrtmpAddr: String? = null
    var expiryTime: String? = null
    var useState = 0
    var roomId = 0
    var managerId = 1376
    var openStatus = 1
    var liveType = 1
    var createPerson: String? = null

    var roomType = 0
    var affordMoney = 0
    var liveDelay = 0
    var ViewAddr: String? = null
    var serverGroupId = 0

    /**
     * Eight playback URLs, one per protocol (RTMP or HLS) and resolution tier, each set on its own
     * and never derived here from rtmpAddr.
     */
    var rtmpPlayUrl:String?=null
    var rtmp720PlayUrl:String?=null
    var rtmp1080PlayUrl:String?=null
    var rtmp4kPlayUrl:String?=null
    var hlsPlayUrl:String?=null
    var hls720PlayUrl:String?=null
    var hls1080PlayUrl:String?=null
    var hls4kPlayUrl:String?=null
    var liveViewNum=0
    var liveEvent:LiveEvent?=null
}
