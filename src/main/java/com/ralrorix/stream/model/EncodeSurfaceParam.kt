package com.ralrorix.stream.model

import android.view.Surface

/**
 * 编码流设置
 *
 * surface 绑定的编码surface
 * encodeId 编码id
 * fps 编码帧率
 */
class EncodeSurfaceParam(val surface: Surface, val encodeId:Int,val fps:Int = 40) {
    /**
     * Size and rotation start at 0 and convertToYuv starts off until set after construction. fps
     * is 40 when omitted.
     */
    var width:Int = 0
    var height:Int = 0
    var convertToYuv = false
    var rotation = 0
}
