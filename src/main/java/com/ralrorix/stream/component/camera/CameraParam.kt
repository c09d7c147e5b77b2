/*
 * Holds the settings of a stream's camera: rotation, exposure and zoom ratios, focus mode, flash
 * type and preview size.
 */
package com.ralrorix.stream.component.camera

import com.ralrorix.stream.Stream

class CameraParam(val stream: Stream) {

    val FOCUS_MODE_CONTINUE = 0
    val FOCUS_MODE_AUTO = 1
    var rotation = 0

    var exposureCompensationRatio = 0.5f;
    var zoomRatio = 0f;
    /**
     * Starts at 0, which equals FOCUS_MODE_CONTINUE.
     */
    var focusMode = 0

    private var flashType: String? = null

    fun getFlashType(): String? {
        return flashType
    }

    fun setFlashType(type: String) {
        flashType = type
    }

    var preViewWidth: Int = 0
    var preViewHeight: Int = 0


}
