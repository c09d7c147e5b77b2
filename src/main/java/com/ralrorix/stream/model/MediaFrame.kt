/*
 * Describes one raw audio or video frame: its timing, size, a type code from the companion
 * constants and an optional shared buffer. clone() copies every field and clones the buffer.
 * releaseBuffer() returns the buffer through release().
 */
package com.ralrorix.stream.model

import com.ralrorix.stream.buffer.Clone
import com.ralrorix.stream.buffer.ShareableByteBuffer

import java.io.Serializable

/**
 * 原始音视频帧数据
 */
class MediaFrame : Serializable, Clone {
    companion object {
        //video//
        val VIDEO_FORMAT = 8
        val VIDEO_RAW_YUV420P = 0
        val VIDEO_RAW_NV12 = 1
        val VIDEO_RAW_NV21 = 2

        //audio Wave pcm 数据
        val AUDIO_RAW_PCM = 7

        //pts type
        const val TYPE_ORIGINAL = 0
        const val TYPE_AUTO_CORRECT = 1
        const val TYPE_SYSTEM_TIMESTAMP = 2
    }

    var dts: Long = 0
    var pts: Long = 0
    var width: Int = 0
    var height: Int = 0
    var data: ShareableByteBuffer? = null
    var type: Int = 0
    var ptsType: Int = TYPE_ORIGINAL
    var size: Int = 0

    /**
     * Does nothing when data is null, and leaves the field pointing at the released buffer.
     */
    fun releaseBuffer() {
        data?.release()
    }

    override fun clone(): MediaFrame {
        val clone = MediaFrame()
        clone.dts = dts
        clone.width = width
        clone.height = height
        clone.type = type
        clone.pts = pts
        clone.ptsType = ptsType
        clone.size = size
        clone.data = data?.clone()
        return clone
    }
}
