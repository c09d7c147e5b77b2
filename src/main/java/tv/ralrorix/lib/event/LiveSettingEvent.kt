/*
 * Selects a live resolution by LIVE_CONFIG_ code; the codes do not follow resolution order, since
 * 480P is 4.
 */
package tv.ralrorix.lib.event

class LiveSettingEvent(var type: Int) {
    companion object {
        val LIVE_CONFIG_540P = 1
        val LIVE_CONFIG_720P = 2
        val LIVE_CONFIG_1080P = 3
        val LIVE_CONFIG_480P = 4
    }
}
