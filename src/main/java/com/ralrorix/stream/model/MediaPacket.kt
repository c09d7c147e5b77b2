/*
 * Carries one encoded or raw media unit, or a control command through cmd, along with its format,
 * timing, key flag and codec buffer info. clone() copies the scalar fields, shares the MediaFormat
 * and BufferInfo objects with the original, and copies the byte data through BufferUtil.
 */
package com.ralrorix.stream.model

import android.media.MediaCodec
import android.media.MediaFormat

import com.ralrorix.stream.buffer.Clone
import com.ralrorix.stream.utils.BufferUtil

import java.io.Serializable
import java.nio.ByteBuffer

/**
 * 音视频数据包
 */
class MediaPacket : Serializable, Clone {
    constructor()
    /**
     * Builds a command packet where only cmd is set, e.g. CMD_QUIT.
     */
    constructor(cmd: Int) {
        this.cmd = cmd
    }

    companion object {
        //video//
        val VIDEO_FORMAT = 8
        val VIDEO_ENCODE_DATA = 9
        val VIDEO_H264_KEY = 10
        val VIDEO_RAW_YUV420P = 0
        val VIDEO_RAW_NV12 = 1
        val VIDEO_RAW_NV21 = 2
        val VIDEO_CSD = 3
        val VIDEO_H264 = 4//Actual Data

        //Audio//
        val AUDIO_CSD = 5
        val AUDIO_AAC = 6//Actual Data
        val AUDIO_RAW_PCM = 7

        /**
         * Differs from the default cmd of 0 that plain packets carry.
         */
        const val CMD_QUIT = -1

        //pts type
        const val TYPE_ORIGINAL = 0
        const val TYPE_AUTO_CORRECT = 1
        const val TYPE_SYSTEM_TIMESTAMP = 2
    }

    var mediaFormat: MediaFormat? = null
    var dts: Long = 0
    var pts: Long = 0
    var width: Int = 0
    var height: Int = 0
    var key: Boolean = false
    var duration: Long = 0
    var data: ByteBuffer? = null
    var dataInfo: MediaCodec.BufferInfo? = null
    var type: Int = 0
    var cmd: Int = 0
    var ptsType: Int = TYPE_ORIGINAL
    var groupIndex: Int = 0
    var startX:Int = 0
    var startY:Int = 0

    override fun clone(): MediaPacket {
        val clone = MediaPacket()
        clone.mediaFormat = mediaFormat
        clone.key = key
        clone.duration = duration
        clone.dts = dts
        clone.width = width
        clone.height = height
        // This is the same BufferInfo object, not a copy, so changing its fields shows in both
        // packets.
        clone.dataInfo = dataInfo
        clone.ptsType = ptsType
        clone.type = type
        clone.cmd = cmd
        clone.groupIndex = groupIndex
        clone.startX = startX
        clone.startY = startY
        clone.pts = pts
        // Copies the data up to the buffer's limit; a null data leaves the clone's data null.
        data?.let {
            clone.data = BufferUtil.cloneData(it, it.limit())
        }
        return clone
    }
}
