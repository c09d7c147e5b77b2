/*
 * Holds an optional TipWordCardBean array and a count that defaults to 0.
 */
package tv.ralrorix.lib.entities.response

import tv.ralrorix.lib.entities.model.TipWordCardBean

class PlayScriptCardResponse : BaseResponse() {
    var list: Array<TipWordCardBean>? = null
        private set
    var count = 0
        private set
}
