/*
 * Turns routing of a USB audio input on or off by invoking AudioManager's
 * setWiredDeviceConnectionState through reflection with a fixed type, address and name. The
 * AudioManager is obtained lazily, either from prepare's Context or, in switchToUsb, from
 * Constants.ctx, which must then be non-null.
 */
package com.ralrorix.stream.capture.usbaudio

import android.content.Context
import android.media.AudioManager
import android.util.Log

import com.ralrorix.stream.util.Constants

import java.lang.reflect.Method

internal class UsbAudioRouter {

    /**
     * Held as a Long because the hex literal exceeds Int.MAX_VALUE; toInt at the call keeps the
     * same 32-bit pattern as a negative Int.
     */
    private val DEVICE_IN_USB_DEVICE: Long = 0x80001000.toLong()
    private var audioManager: AudioManager? = null

    fun switchToUsb(enable: Boolean) {
        if (audioManager == null) {
            audioManager = Constants.ctx!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        }
        setWiredDeviceConnectionState(
            DEVICE_IN_USB_DEVICE.toInt(),
            if (enable) 1 else 0,
            "card=1;device=0;input_source=1;routing=-2147479552;",
            "USB-Audio - C922 Pro Stream Webcam"
        )
    }

    private fun setWiredDeviceConnectionState(
        type: Int,
        state: Int,
        address: String,
        name: String
    ): Int {
        // Returns -1 only when no AudioManager exists yet; failures in the method lookup or the
        // invocation are only logged and still return 0.
        if (audioManager == null) return -1
        try {
            val setWiredDeviceConnectionState: Method =
                AudioManager::class.java.getDeclaredMethod(
                    "setWiredDeviceConnectionState",
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java
                )
            setWiredDeviceConnectionState.invoke(
                audioManager,
                type,
                state,
                address,
                name
            )
        } catch (e: Exception) {
            Log.d("test-usbaudio-switch", e.toString())
        }
        return 0
    }

    fun prepare(ctx: Context) {
        if (audioManager == null) {
            audioManager = ctx.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        }
    }
}
