/*
 * Declares the callback through which an encoder hands out each encoded packet.
 */
package com.ralrorix.stream.component.encoder

import com.ralrorix.stream.model.MediaPacket

interface IEncoderDataListener {
    fun onData(packet: MediaPacket)
}
