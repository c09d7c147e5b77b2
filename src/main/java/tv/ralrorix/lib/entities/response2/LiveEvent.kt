/*
 * Holds a live event's settings, mostly int codes and switches plus text and address strings, with
 * no behavior of its own.
 */
package tv.ralrorix.lib.entities.response2

class LiveEvent {
    var converAddr: String? = null
    var documentDownload: Int = 0
    var documentId: Int = 0
    var documentManual: Int = 0
    var documentPageNO: Int = 0
    var estoppelType: Int = 0
    var hostname: String? = null
    var isSign: Int = 0
    var liveDesc: String? = null
    var liveEventId: Int = 0
    var liveStartTime: String? = null
    var liveStatus: Int = 0
    var liveTitle: String? = null
    var logoPosition: Int = 0
    var logoUrl: String? = null
    var openCountdownSwitch: Int = 0
    var openFCodeSwitch: Int = 0
    var openLogoSwitch: Int = 0
    var openViewNumSwitch: Int = 0
    var playBgAddr: String? = null
    /**
     * LiveInfo keeps this object in liveEvent but leaves it out of its Parcel.
     */
    var viewAuthorized: Int = 0
}
