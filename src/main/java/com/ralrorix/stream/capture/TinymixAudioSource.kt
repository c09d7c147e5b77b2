/*
 * Extends DefaultAudioSource with input selection in onSetAudioChannel: tinymix indices serve
 * HDMI0, HDMI1, LINE and MIC, and UsbAudioRouter serves USB. isCurrentUseUsb records whether USB
 * routing is active, so moving to any non-USB input first turns USB off once. Both handles are
 * created on the first prepare and reused afterwards.
 */
package com.ralrorix.stream.capture

import android.util.Log
import com.ralrorix.stream.IAllocator
import com.ralrorix.stream.Stream
import com.ralrorix.stream.capture.usbaudio.UsbAudioRouter
import tv.ralrorix.alsaaudio.TinyalsaAudioRecord

class TinymixAudioSource(stream: Stream, allocator: IAllocator?) : DefaultAudioSource(stream, allocator) {

    private var tinymix: TinyalsaAudioRecord? = null
    private var usbRouter: UsbAudioRouter? = null

    private var isCurrentUseUsb: Boolean = false

    override fun onPrepare(param: AudioParam): Int {
        // Created only once, so the sample parameters of the first prepare stick, while the
        // hardware version is reapplied on every prepare.
        if (this.tinymix == null) {
            tinymix = TinyalsaAudioRecord(param.samplerate, param.channels, param.sampleBytes)
        }
        tinymix?.setHwVersion(HardwareAudioSource.getHardwareVersion())
        if (usbRouter == null) {
            usbRouter = UsbAudioRouter()
        }
        // Base preparation runs only after both handles exist.
        return super.onPrepare(param)
    }

    override fun onSetAudioChannel(): Boolean {
        when {
            stream == Stream.HDMI0 -> {
                usbSwitchLogic()
                Log.d("testAudioSwitch", "switchToHDMIIn0Record")
                tinymix?.switchTo(0)
            }
            stream == Stream.HDMI1 -> {
                usbSwitchLogic()
                Log.d("testAudioSwitch", "switchToHDMIIn1Record")
                tinymix?.switchTo(1)
            }
            stream == Stream.LINE -> {
                usbSwitchLogic()
                Log.d("testAudioSwitch", " switchToAudioInRecord")
                tinymix?.switchTo(2)
            }

            stream == Stream.MIC -> {
                usbSwitchLogic()
                // MIC uses mixer index 4, which sits outside the 0 to 2 range used by the other
                // inputs.
                tinymix?.switchTo(4)
                Log.d("testAudioSwitch", " switchToMIC")
            }

            stream == Stream.USB -> {
                // usb switch to USB Stream
                Log.d("testAudioSwitch", " switchToUSBAudio")
                usbRouter?.switchToUsb(true)
                isCurrentUseUsb = true
            }
        }
        // Returns false for every stream, unmatched ones included.
        return false
    }

    override fun setAudioStream(stream: Stream) {
        // Only stores the stream and does not switch anything by itself.
        super.stream = stream
    }

    private fun usbSwitchLogic() {
        // Because of the flag, switchToUsb(false) is sent only when USB was the last input, and
        // repeated non-USB switches skip it.
        if (isCurrentUseUsb) {
            // unset usb audio device
            usbRouter?.switchToUsb(false)
            isCurrentUseUsb = false
            Log.d("testAudioSwitch", " unset usb audio record .")
        }
    }
}
