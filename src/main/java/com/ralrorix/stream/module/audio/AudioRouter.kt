/*
 * Forwards requests to route audio to HDMI 1, HDMI 2 or the microphone to the factory's router,
 * and does nothing when the factory returned null.
 */
package com.ralrorix.stream.module.audio

import com.ralrorix.stream.HardwareFactory

class AudioRouter{
    private val router = HardwareFactory.getAudioRouter();

    fun routeToHdmi1() {
        router?.routeToHdmi1()
    }

    fun routeToHdmi2() {
        router?.routeToHdmi2()
    }

    fun routeToMic() {
        router?.routeToMic()
    }
}
