/*
 * Receives each MediaPacket produced by a capture source.
 */
package com.ralrorix.stream.component.capture

import com.ralrorix.stream.model.MediaPacket

/**
 * 采集模块数据回调
 *
 * onData：音视频数据回调
 */
interface ICaptureDataListener {

    fun onData(packet: MediaPacket)
}
