/*
 * Holds two mutable Boolean switch states, hdmiLoopOutSwitch and danMuSwitch, together.
 */
package tv.ralrorix.lib.event

class HDMILoopOutEvent(var hdmiLoopOutSwitch:Boolean, var danMuSwitch:Boolean) {
    companion object
}
