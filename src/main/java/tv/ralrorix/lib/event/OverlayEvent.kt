/*
 * Describes one change to an Overlay: action takes an OVERLAY_ code and type takes a TYPE_ code.
 */
package tv.ralrorix.lib.event

import tv.ralrorix.lib.entities.model.Overlay

class OverlayEvent(val action :Int, val sticker: Overlay, val type :Int) {
    companion object {
        val TYPE_STICKER = 1
        val TYPE_CAPTIONS = 2
        val TYPE_OVERLAYER = 3
        val TYPE_SCOREBOARD = 4

        /**
         * The action codes start at 0, while the type codes above start at 1.
         */
        val OVERLAY_ADD = 0
        val OVERLAY_DELETE = 1
        val OVERLAY_RESORE = 2
        val OVERLAY_EDIT = 3
    }
}
