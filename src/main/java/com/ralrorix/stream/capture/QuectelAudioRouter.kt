/*
 * Implements AudioRouter by selecting an input through a TinyalsaAudioRecord handle, and for both
 * HDMI inputs it also drives gpio16 through a shell write. Each route call maps to a Stream and
 * then to mixer index 0, 1 or 2. The handle is created at construction with hardware version 1 and
 * kept for the object's lifetime, and no recording is started here.
 */
package com.ralrorix.stream.capture

import android.util.Log
import com.blankj.utilcode.util.ShellUtils
import com.ralrorix.stream.Stream
import tv.ralrorix.alsaaudio.TinyalsaAudioRecord

class QuectelAudioRouter : AudioRouter {

    /**
     * Only switchTo and setHwVersion are ever called on this handle.
     */
    private var tinymix: TinyalsaAudioRecord? = TinyalsaAudioRecord(44100, 2, 2)

    init {
        tinymix?.setHwVersion(1)
    }

    override fun routeToHdmi1() {
        // Route numbering starts at 1 and Stream numbering at 0, so Hdmi1 maps to HDMI0.
        switchTo(Stream.HDMI0)
    }

    override fun routeToHdmi2() {
        switchTo(Stream.HDMI1)
    }

    override fun routeToMic() {
        switchTo(Stream.LINE)

    }

    /**
     * Quectel 通过外部 gpio 电平实现音频通道切换
     */
    private fun switchTo(stream: Stream) {
        // Streams other than these three change nothing.
        when {
            stream == Stream.HDMI0 -> {
                switchToHDMIIn0Record()
            }
            stream == Stream.HDMI1 -> {
                switchToHDMIIn1Record()
            }
            stream == Stream.LINE -> {
                switchToAudioInRecord()
            }
        }
    }

    /**
     * 手动切换为 audioin 录音
     */
    private fun switchToAudioInRecord() {
        Log.d("testUsbAudioSwitch", " switchToAudioInRecord")
        tinymix?.switchTo(2)
    }

    /**
     * 外部 gpio16 置为低电平，切换到 HDMI IN 0
     */
    private fun switchToHDMIIn0Record() {
        Log.d("testUsbAudioSwitch", "switchToAudioInRecord")
        // The external gpio level is set before the mixer index, and HDMI1 below mirrors this with
        // level 1 and index 1.
        ShellUtils.execCmd("echo 0 > /sys/class/gpio/gpio16/value ", false)
        tinymix?.switchTo(0)
    }

    /**
     * 外部 gpio16 置为高电平，切换到 HDMI IN 1
     */
    private fun switchToHDMIIn1Record() {
        Log.d("testUsbAudioSwitch", "switchToAudioInRecord")
        ShellUtils.execCmd("echo 1 > /sys/class/gpio/gpio16/value ", false)
        tinymix?.switchTo(1)
    }

}
