/*
 * Event holding the selected resolution and a bitrate for each of 1080, 720 and 540. The constants
 * name matching keys, plus one for an adjust flag that has no field here.
 */
package tv.ralrorix.lib.entities.event

class BitrateEvent(resolution: Int, bps1080: Int, bps720: Int, bps540: Int){
    var resolution: Int = resolution
    var bps_1080: Int = bps1080
    var bps_720: Int = bps720
    var bps_540: Int = bps540

    companion object {
        const val KEY_RESOLUTION = "resolution"
        const val KEY_BPS_1080 = "bps_1080"
        const val KEY_BPS_720 = "bps_720"
        const val KEY_BPS_540 = "bps_540"
        const val KEY_ADJUST = "could_adjust_bps"
    }
}
