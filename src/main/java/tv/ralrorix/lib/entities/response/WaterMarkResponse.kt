/*
 * Carries one optional WaterMark in an info field that any caller may set.
 */
package tv.ralrorix.lib.entities.response

import tv.ralrorix.lib.entities.model.WaterMark

class WaterMarkResponse : BaseResponse() {
    var info: WaterMark? = null
}
