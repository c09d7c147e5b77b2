/*
 * Declares five on/off switches, one for each named mix target.
 */
package com.ralrorix.stream.capture

interface AudioMixRouter {

    fun mixToUsb(enable: Boolean)

    fun mixToMic(enable: Boolean)

    fun mixToHdmi1(enable : Boolean)

    fun mixToHdmi2(enable : Boolean)

    fun mixToLine(enable: Boolean)
}
