/*
 * Reads the state of two HDMI inputs through shell commands and turns the text into a Resolution.
 * The public getters choose a board path with RalrorixCamera.isFSQ625(). On FSQ625 they read one
 * format node per port. On other boards they first read an insert node and read an info node only
 * when it holds a non-zero number. The same isFSQ625() check then picks the parser, so the text
 * read and the parser follow the same branch. Each getter stamps cameraId on the result: 1 for
 * HDMI2, 0 for HDMI1.
 */
package com.ralrorix.stream.camera

import android.text.TextUtils
import android.util.Log

import com.blankj.utilcode.util.ShellUtils
import com.ralrorix.stream.L

object CameraUtil {
    private const val TAG = "CameraUtil"
    //hdmi1插入的判断节点
    const val CHECK_HDMI_2_INSERT =  "cat sys/class/fyl_gpios/fyl_gpios/fyl_hdmi_1_insert"
    //hdmi0插入的判断节点
    const val CHECK_HDMI_1_INSERT =  "cat sys/class/fyl_gpios/fyl_gpios/fyl_hdmi_0_insert"
    //读取hdmi口的分辨率和帧率
    private const val RESOLUTION_CMD_HDMI2 = "cat /sys/hdmiin1/format"
    private const val RESOLUTION_CMD_HDMI1 = "cat /sys/hdmiin0/format"

    //判断0口的分辨率
    const val GET_HDMI_1_INFO = "cat sys/class/fyl_gpios/fyl_gpios/hdmi_i_0_6911"

    //判断1口的分辨率
    const val GET_HDMI_2_INFO = "cat sys/class/fyl_gpios/fyl_gpios/hdmi_i_1_6911"

    fun getHdmi2Resolution(): Resolution {
        var preViewSize: String? = null
        if (RalrorixCamera.isFSQ625()) {
            preViewSize = getHdmi2ResolutionForFSQ625()
        }else{
            preViewSize = getHdmi2ResolutionForQ660()
        }
        if (preViewSize != null) {
            L.d("testOpenCamera"," gethdmiResolution  " +
                        "  ###  "+"  preview size :    "+ preViewSize+" ")
            var resolution = getResolution(preViewSize)
            // cameraId is set after parsing because it is declared in the class body, not taken by
            // the constructor.
            resolution.cameraId = 1
            return resolution
        }
        // A null read yields a disabled 0x0 result whose cameraId stays 0. On Q660 this happens
        // when the insert node is empty, not numeric or reads 0.
        return Resolution(0,0,false, false)
    }

    fun getHdmi1Resolution(): Resolution {
        var preViewSize: String? = null
        if(RalrorixCamera.isFSQ625()) {
            preViewSize = getHdmi1ResolutionForFSQ625()
        }else{
            preViewSize = getHdmi1ResolutionForQ660()
        }

        if (preViewSize != null) {
            Log.d("testOpenCamera"," gethdmi1Resolution  " +
                    "  ###  "+"  preview size :    "+ preViewSize+" ")
            var resolution = getResolution(preViewSize)
            resolution.cameraId = 0
            return resolution
        }
        return Resolution(0,0,false, false)
    }

    private fun getHdmi2ResolutionForFSQ625():String? {
        val data = ShellUtils.execCmd(RESOLUTION_CMD_HDMI2, false).successMsg
        return data
    }

    private fun getHdmi1ResolutionForFSQ625():String? {
        val data = ShellUtils.execCmd(RESOLUTION_CMD_HDMI1, false).successMsg
        return data
    }

    private fun getHdmi2ResolutionForQ660():String? {
        val data = ShellUtils.execCmd(CHECK_HDMI_2_INSERT, false).successMsg
        // Both checks guard the toInt() call below; an empty or non-numeric insert value skips the
        // info read and returns null.
        if (!TextUtils.isEmpty(data) && TextUtils.isDigitsOnly(data)) {
            if(data.toInt()!=0){  //1 有信号 0无信号
                return ShellUtils.execCmd(GET_HDMI_2_INFO, false).successMsg
            }
        }
        return null
    }
    private fun getHdmi1ResolutionForQ660():String? {
        val data = ShellUtils.execCmd(CHECK_HDMI_1_INSERT, false).successMsg
        if (!TextUtils.isEmpty(data) && TextUtils.isDigitsOnly(data)) {
            if(data?.toInt()!=0){  //1 有信号 0无信号
                return ShellUtils.execCmd(GET_HDMI_1_INFO, false).successMsg
            }
        }
        return null
    }

    /**
     *  FSQ625 格式类似 1920x1080P30
     *  Q660 格式中含 55 或 5d 时, 第一个逗号后的 8 位为 16 进制的宽和高
     *  例如 04380780 为 1080*1920
     */
    private fun getResolution(preViewInfo: String):Resolution {
        if (RalrorixCamera.isFSQ625()) {
            return getResolutionForFSQ625(preViewInfo)
        }
        return getResolutionForQ660(preViewInfo)
    }

    private fun getResolutionForFSQ625(preViewInfo: String):Resolution {
        var resolution = Resolution(1920,1080)
        // "1920x1080P30" splits into [1920, 1080, 30]. The split ignores case. Without a number
        // after the P or I, fps stays 0.
        val array = preViewInfo.split("x","P","I", ignoreCase = true)
        // Output with no separator splits into a single element, so the default 1920x1080 is kept
        // but marked disabled.
        if (array.isEmpty() || array.size == 1) {
            resolution.isEnable = false
        }else {
            resolution.width = array[0].toInt()
            resolution.height = array[1].toInt()
            array.getOrNull(2)?.toIntOrNull()?.let { resolution.fps = it }
            // Interlace is taken from the letter only on these models; elsewhere it keeps its
            // default false.
            if(RalrorixCamera.isYolo() || RalrorixCamera.isSc600NA() || RalrorixCamera.isSc600EM()){
                if (preViewInfo.contains("i",true)) {
                    resolution.interlace = true
                }else if (preViewInfo.contains("p",true)) {
                    resolution.interlace = false
                }
            }
        }
        return resolution
    }

    private fun getResolutionForQ660(preViewInfo: String):Resolution {
        var resolution = Resolution(1920,1080, false,  false)
        // Without either substring the text is not parsed, and the default 1920x1080 comes back
        // with isEnable false.
        if (preViewInfo.contains("55") || preViewInfo.contains("5d")) {
            // indexOf gives -1 when there is no comma, so the +1 makes parsing start at index 0.
            val index = preViewInfo.indexOf(",",0, false)+1
            val s = preViewInfo.substring(index)
            // Width comes from hex digits 0-3 and height from digits 4-7 after the comma, so the
            // text 07800438 gives width 1920 and height 1080.
            var width = s.substring(0,4).toInt(16)
            var height = s.substring(4,8).toInt(16)
            resolution.width = width
            resolution.height = height
            // A parsed height of 540 is reported as 1080; every other height passes through
            // unchanged.
            if(height == 540) {
                resolution.height = height*2
            }
            resolution.isEnable = true
        }
        return resolution
    }

    /**
     * Only the constructor properties take part in equals, hashCode, toString and copy; fps and
     * cameraId, declared in the body, do not.
     */
    data class Resolution(var width:Int, var height:Int, var interlace:Boolean = false, var isEnable:Boolean=true){
        var fps:Int = 0
        var cameraId : Int = 0
    }

}
