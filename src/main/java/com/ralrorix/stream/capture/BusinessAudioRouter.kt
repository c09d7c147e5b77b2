/*
 * Switches and mixes audio inputs through a tinyalsa mixer handle, alongside a USB recording path.
 * The constructor sets the mixer's hardware version from a system property. mixTo* calls toggle
 * single mixer channels, while routeTo* calls first switch USB recording off and then select one
 * input. usbRouter stays null until prepare runs, and every call on it is skipped before then.
 */
package com.ralrorix.stream.capture

import android.content.Context
import android.util.Log

import com.ralrorix.stream.camera.SystemPropertiesProxy
import com.ralrorix.stream.capture.usbaudio.UsbAudioRouter

import tv.ralrorix.alsaaudio.TinyalsaAudioRecord

class BusinessAudioRouter : AudioRouter, AudioMixRouter {

    private val PROPERTY_AK7735_KEY = "hardware.version.akm7735"

    /**
     * A missing property reads as 0, so only a value of exactly 1 marks the AK7735 hardware and
     * picks version 3.
     */
    private val ak7735 = SystemPropertiesProxy.getInt(PROPERTY_AK7735_KEY, 0)
    private val hasAk7735 = ak7735 == 1
    private var usbRouter: UsbAudioRouter? = null
    /**
     * This starts true, so the first routeTo* call sends switchToUsb(false). If that happens
     * before prepare, the call is skipped because usbRouter is null, but the flag is still
     * cleared.
     */
    private var isCurrentUseUsb = true
    private val AUDIO_CHANNEL_ON = 1
    private val AUDIO_CHANNEL_OFF = 0
    private var tinymix: TinyalsaAudioRecord? = null

    init {
        tinymix = TinyalsaAudioRecord(44100, 2, 2)
        Log.d("testAK7735", "ak7735 version :  ${ak7735} ")
        if (hasAk7735) {
            tinymix?.setHwVersion(3)
        } else {
            tinymix?.setHwVersion(2)
        }
    }

    /**
     * The USB router is created and prepared only once. Later calls just set the flag back to
     * true, so the next routeTo* switches USB off again.
     */
    fun prepare(ctx: Context) {
        if (usbRouter == null) {
            usbRouter = UsbAudioRouter()
            usbRouter?.prepare(ctx)
        }
        isCurrentUseUsb = true
    }

    /**
     * The mixer channel indices are 2 for HDMI1, 3 for HDMI2, 0 for mic and 1 for line. They
     * differ from the switchTo indices used by the routeTo* methods, which are 0, 1, 4 and 2.
     */
    override fun mixToHdmi1(enable: Boolean) {
        if (enable) {
            tinymix?.switchAudioChannel(2, AUDIO_CHANNEL_ON)
        } else {
            tinymix?.switchAudioChannel(2, AUDIO_CHANNEL_OFF)
        }
    }

    override fun mixToHdmi2(enable: Boolean) {
        if (enable) {
            tinymix?.switchAudioChannel(3, AUDIO_CHANNEL_ON)
        } else {
            tinymix?.switchAudioChannel(3, AUDIO_CHANNEL_OFF)
        }
    }

    override fun mixToMic(enable: Boolean) {
        if (enable) {
            tinymix?.switchAudioChannel(0, AUDIO_CHANNEL_ON)
        } else {
            tinymix?.switchAudioChannel(0, AUDIO_CHANNEL_OFF)
        }
    }

    override fun mixToLine(enable: Boolean) {
        if (enable) {
            tinymix?.switchAudioChannel(1, AUDIO_CHANNEL_ON)
        } else {
            tinymix?.switchAudioChannel(1, AUDIO_CHANNEL_OFF)
        }
    }

    override fun mixToUsb(enable: Boolean) {}

    override fun routeToHdmi1() {
        Log.d("testAudioSwitch", "routeToHdmi1")
        usbSwitchLogic()
        tinymix?.switchTo(0)

    }

    override fun routeToHdmi2() {
        Log.d("testAudioSwitch", "routeToHdmi2")
        usbSwitchLogic()
        tinymix?.switchTo(1)
    }

    override fun routeToMic() {
        Log.d("testAudioSwitch", "routeToMic")
        usbSwitchLogic()
        tinymix?.switchTo(4)
    }

    override fun routeToLine() {
        Log.d("testAudioSwitch", " routeToLine")
        usbSwitchLogic()
        tinymix?.switchTo(2)
    }

    /**
     * The requested state is stored so that usbSwitchLogic turns USB off only if this method last
     * turned it on.
     */
    override fun routeToUsb(switcher: Boolean) {
        usbRouter?.switchToUsb(switcher)
        isCurrentUseUsb = switcher
        Log.d("testAudioSwitch", " routeToUsb")

    }

    private fun usbSwitchLogic() {
        if (isCurrentUseUsb) {
            usbRouter?.switchToUsb(false)
            Log.d("testAudioSwitch", " ---> unset usb audio record .")
            isCurrentUseUsb = false
        }
    }


}
