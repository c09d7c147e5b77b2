/*
 * Names one input source to delete by its SOURCE_ code.
 */
package tv.ralrorix.lib.event

class DeleteSourceEvent(var type: Int) {
    companion object {
        val SOURCE_HDMI1 = 0
        val SOURCE_HDMI2 = 1
        val SOURCE_USB = 2
        val SOURCE_LOCAL_VIDEO = 4
        val SOURCE_LINE = 5
    }
}
