/*
 * Reads the current signal format of two HDMI inputs by running cat on their sysfs nodes and turns
 * the text into a Resolution tagged with camera id 0 or 1. If the command gives no success
 * message, a 0x0 disabled Resolution is returned. Otherwise getResolution splits the text into
 * width, height and frame rate and notes whether the signal is interlaced.
 */
package com.ralrorix.stream.component.camera

import com.blankj.utilcode.util.ShellUtils
import com.ralrorix.stream.utils.L

object CameraUtil {

    private const val TAG = "CameraUtil"
    private var RESOLUTION_CMD_HDMI1 = "cat /sys/hdmiin0/format"
    private var RESOLUTION_CMD_HDMI2 = "cat /sys/hdmiin1/format"

    fun getHdmi1Resolution(): Resolution {
        // The false argument runs the command without root.
        val shellCmd = ShellUtils.execCmd(RESOLUTION_CMD_HDMI1,false)
        val previewSize = shellCmd.successMsg
        if (previewSize != null) {
            L.d("testOpenCamera", " gethdmiResolution    ###    preview size :    $previewSize ")
            val resolution = getResolution(previewSize)
            // Ties the first HDMI input to camera slot 0; the second input uses slot 1.
            resolution.cameraId = 0
            return resolution
        }
        return Resolution(0, 0,false,false)
    }

    fun getHdmi2Resolution(): Resolution {
        val shellCmd = ShellUtils.execCmd(RESOLUTION_CMD_HDMI2,false)
        val previewSize = shellCmd.successMsg
        if (previewSize != null) {
            L.d("testOpenCamera", " gethdmi1Resolution    ###   preview size :    $previewSize ")
            val resolution = getResolution(previewSize)
            resolution.cameraId = 1
            return resolution
        }

        return Resolution(0, 0,false,false)
    }

    private fun getResolution(preViewInfo:String): Resolution {
        val resolution = Resolution(1920, 1080)
        // The split ignores case. For example, "1920x1080P60" gives width 1920, height 1080
        // and fps 60. Fewer than two parts keeps the 1920x1080 default and marks it disabled.
        val str = preViewInfo.split("x","P","I", ignoreCase = true)
        if (str.isEmpty() || str.size == 1){
            resolution.isEnable = false
            return resolution
        }
        // Non-numeric leading parts make toInt throw NumberFormatException, which is not caught
        // here.
        resolution.width = str[0].toInt()
        resolution.height= str[1].toInt()
        // fps stays 0 when the third part is missing or not a number.
        str.getOrNull(2)?.toIntOrNull()?.let { resolution.fps = it }
        // The whole string is scanned, and an "i" anywhere wins over "p"; for example,
        // "1920x1080i60" sets interlace to true.
        if (preViewInfo.contains("i", ignoreCase = true)){
            resolution.interlace = true
        }else if (preViewInfo.contains("p", ignoreCase = true)){
            resolution.interlace = false
        }
        return resolution

    }

    /**
     * Only the constructor properties take part in equals, hashCode, toString and copy; fps and
     * cameraId, declared in the body, are left out.
     */
    data class Resolution(
        var width:Int,
        var height:Int,
        var interlace :Boolean = false,
        var isEnable:Boolean = true,
    ){
        var fps:Int = 0
        var cameraId:Int = 0
    }

}
