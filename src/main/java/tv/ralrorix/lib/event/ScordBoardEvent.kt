/*
 * Scoreboard event that pairs a Bundle payload with an int type. The companion names type 1 for
 * showing the scoreboard and type 2 for restoring it.
 */
package tv.ralrorix.lib.event

import android.os.Bundle

class ScordBoardEvent {
    var bundle: Bundle? = null
    var type: Int? = null

    companion object {
        // 计分牌显示
        val SCORDBOARD_MARK_ADD = 1;

        // 计分牌恢复原样
        val SCORDBOARD_MARK_EDIT = 2;
    }

    constructor(bundle: Bundle, type: Int) {
        this.bundle = bundle
        this.type = type
    }
}
