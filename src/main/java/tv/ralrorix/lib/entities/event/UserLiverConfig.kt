/*
 * Holds encoder settings for a live stream. fps, bps and resolution default to 0, but the only
 * constructor overwrites all five fields.
 */
package tv.ralrorix.lib.entities.event

class UserLiverConfig {
    var bitrateMode: Int = BITRATE_MODE_CQ
    var profile: Int = PROFILE_BASELINE
    var fps = 0
    var bps = 0

    //0为91分辨率,1为42分辨率
    var resolution = 0

    constructor(fps: Int, bps: Int, resolution: Int, profile: Int, bitrateMode: Int) {
        this.fps = fps
        this.bps = bps
        this.profile = profile
        this.resolution = resolution
        this.bitrateMode = bitrateMode
    }

    /**
     * Profile codes count up from PROFILE_BASELINE, so main is 1 and high is 2.
     */
    companion object {
        val BITRATE_MODE_CQ = 0x00
        val BITRATE_MODE_CBR = 0x01
        val BITRATE_MODE_VBR = 0x02
        val PROFILE_BASELINE = 0x00
        val PROFILE_MAIN = PROFILE_BASELINE + 1
        val PROFILE_HIGH = PROFILE_BASELINE + 2
    }
}
