/*
 * Event carrying a scoreboard Bundle and a type, which is SCORDBOARD_MARK_ADD (1) or
 * SCORDBOARD_MARK_EDIT (2).
 */
package tv.ralrorix.lib.entities.event

import android.os.Bundle

class ScordBoardEvent(bundle: Bundle,type: Int) {
    var bundle : Bundle?=null
    var type : Int? = null

    init {
        this.bundle = bundle
        this.type = type
    }
    companion object {
        val SCORDBOARD_MARK_ADD = 1
        val SCORDBOARD_MARK_EDIT= 2
    }
}
