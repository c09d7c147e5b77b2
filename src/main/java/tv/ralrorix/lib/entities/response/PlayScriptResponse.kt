/*
 * Holds an optional TipWordBean array and a pageCount that defaults to 0; both are set only inside
 * the class.
 */
package tv.ralrorix.lib.entities.response

import tv.ralrorix.lib.entities.model.TipWordBean

/**
 * 话术列表响应
 */
class PlayScriptResponse : BaseResponse() {
    var list: Array<TipWordBean>? = null
        private set
    var pageCount = 0
        private set
}
