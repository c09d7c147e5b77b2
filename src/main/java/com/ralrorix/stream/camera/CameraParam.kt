/*
 * Mutable settings holder tied to one Stream; callers set its fields, and nothing in the class
 * validates them.
 */
package com.ralrorix.stream.camera

import android.content.Context
import com.ralrorix.stream.Stream

class CameraParam(val stream: Stream) {

    var type:Int = 0
    var zoomRatio: Float = 0F
    var context: Context? = null
    var preViewWidth: Int = 0
    var preViewHeight: Int = 0
    var playUrl: String? = null
    var rotation: Int = 0
    var useUsbRender: Boolean = false

    /**
     * 是否强制限制2Lane输出
     */
    var hdmi2LaneLimit = false


    var flashType: String? = null

    // 曝光调节
    var exposureCompensationRatio = 0.5f

    /**
     * 聚焦模式
     */
    var focusMode = 0

    /**
     * 自动聚焦
     */
    val FOCUS_MODE_AUTO = 1
    /**
     * The setter is private and nothing in the class assigns it, so it reads as 0.
     */
    var FOCUS_MODE_CONTINUE = 0
        private set

}
