/*
 * Mutable holder for a sticker's url, transform floats, status code and four integer fields.
 */
package com.xiaopo.flying.sticker

class StickerInfo {
    object STATUS {
        val STATUS_PUBLISHING = 0
        val STATUS_COMPLETED = 1
        val STATUS_NONE = 2
    }

    var url: String? = null
    var transform: FloatArray? = null
    /**
     * Starts as STATUS_NONE, whose value is 2.
     */
    var status = STATUS.STATUS_NONE
    var w = 0
    var h = 0
    var pw = 0
    var ph = 0
}
