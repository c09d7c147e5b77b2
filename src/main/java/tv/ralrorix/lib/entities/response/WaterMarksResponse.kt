/*
 * Holds an optional WaterMark array and a pageCount that defaults to 0, both set only inside the
 * class.
 */
package tv.ralrorix.lib.entities.response

import tv.ralrorix.lib.entities.model.WaterMark

/**
 * 水印列表响应
 */
class WaterMarksResponse : BaseResponse() {
    var list: Array<WaterMark>? = null
        private set
    var pageCount: Int = 0
        private set
}
