/*
 * Routes audio capture between two HDMI inputs and the line input on this board. Construction
 * first forces the Android record path to the wired accessory through the hidden AudioSystem
 * class, then opens a TinyalsaAudioRecord that this class only uses to switch inputs.
 * routeToHdmi1, routeToHdmi2 and routeToMic map to Stream values. switchTo turns each of those
 * into a selector index for tinymix and writes the i2s GPIO sysfs node first for the HDMI cases.
 * Line and USB routing fall through to the AudioRouter defaults.
 */
package com.ralrorix.stream.capture

import android.annotation.SuppressLint

import com.blankj.utilcode.util.ShellUtils
import com.ralrorix.stream.L
import com.ralrorix.stream.Stream

import tv.ralrorix.alsaaudio.TinyalsaAudioRecord

class FibcomAudioRouter : AudioRouter {

    private var tinymix: TinyalsaAudioRecord? = null

    /**
     * forceSetMic runs before tinymix is created, so the system force-use setting is in place
     * before any input switch is issued.
     */
    init {
        forceSetMic()
        tinymix = TinyalsaAudioRecord(44100, 1, 2)
        tinymix?.setHwVersion(0)
    }

    override fun routeToLine() {
        super.routeToLine()
    }

    override fun routeToUsb(internal: Boolean) {
        super.routeToUsb(internal)
    }

    @SuppressLint("PrivateApi")
    private fun forceSetMic() {
        // AudioSystem is not public SDK API, so the class, setForceUse(int, int) and its constant
        // fields are looked up by name, and any lookup failure throws out of the constructor. The
        // constants are static, so the object passed to getInt is ignored.
        val clsAudioSystem = Class.forName("android.media.AudioSystem")
        val method = clsAudioSystem.getDeclaredMethod(
            "setForceUse", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
        )
        var fieldValue: Any = clsAudioSystem.getField("FOR_RECORD").getInt(clsAudioSystem)
        val deviceAccessory =
            clsAudioSystem.getField("FORCE_WIRED_ACCESSORY").getInt(clsAudioSystem)
        L.e("fieldValue", fieldValue.toString() + "        " + deviceAccessory.toString())
        method.invoke(clsAudioSystem, fieldValue, deviceAccessory)
    }

    /**
     * This makes the same reflective call as forceSetMic, but it pairs FOR_RECORD with
     * FORCE_HDMI_SYSTEM_AUDIO_ENFORCED; it is public and not called within this class.
     */
    fun forceSetHdmi() {
        val clsAudioSystem = Class.forName("android.media.AudioSystem")
        val method = clsAudioSystem.getDeclaredMethod(
            "setForceUse", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
        )
        var fieldValue: Any = clsAudioSystem.getField("FOR_RECORD").getInt(clsAudioSystem)
        val deviceAccessory =
            clsAudioSystem.getField("FORCE_HDMI_SYSTEM_AUDIO_ENFORCED").getInt(clsAudioSystem)
            L.d("fieldValue", fieldValue.toString() + "        " + deviceAccessory.toString())
        method.invoke(clsAudioSystem, fieldValue, deviceAccessory)
    }

    override fun routeToHdmi1() {
        switchTo(Stream.HDMI0)
    }

    override fun routeToHdmi2() {
        switchTo(Stream.HDMI1)
    }

    override fun routeToMic() {
        switchTo(Stream.LINE)
    }

    /**
     * A null stream, or any Stream other than HDMI0, HDMI1 and LINE, matches no branch and leaves
     * routing unchanged.
     */
    private fun switchTo(stream: Stream?) {
        if (stream == Stream.HDMI0) {
            switchToHDMIIn0Record()
        } else if (stream == Stream.HDMI1) {
            switchToHDMIIn1Record()
        } else if (stream == Stream.LINE) {
            switchToAudioInRecord()
        }
    }

    private fun switchToAudioInRecord() {
        tinymix?.switchTo(2)
    }

    private fun switchToHDMIIn0Record() {
        // The GPIO sysfs node is written with 0 (1 for HDMI1) before the mixer index is set. The
        // false argument tells ShellUtils to run the command without root.
        ShellUtils.execCmd("echo 0 > /sys/class/i2s_switch_control_class/i2s_control_gpio", false)
        tinymix?.switchTo(0)
    }

    private fun switchToHDMIIn1Record() {
        ShellUtils.execCmd("echo 1 > /sys/class/i2s_switch_control_class/i2s_control_gpio", false)
        tinymix?.switchTo(1)

    }
}
