/*
 * Callback through which sources deliver captured audio, as AudioData or AudioPacket, and capture
 * state.
 */
package com.ralrorix.stream.capture

import com.ralrorix.stream.Stream

interface ICaptureListener {

    fun onData(data: AudioData)

    fun onData(packet: AudioPacket)

    fun onExoCaptureAction(stream: Stream, isCapturing: Boolean)
}
