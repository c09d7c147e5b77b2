/*
 * Fps and drawOnes are fixed at construction, while size and rotation start at zero.
 */
package com.ralrorix.stream.model

class DisplaySetting(val fps:Int, val drawOnes:Boolean,var needRenderSingle:Boolean = false) {
    var displayWidth:Int = 0
    var displayHeight:Int = 0
    var rotation:Int = 0
}
