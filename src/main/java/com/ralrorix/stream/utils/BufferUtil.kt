/*
 * Makes independent copies of codec output. cloneData copies the first size bytes, read from
 * position 0, into a new direct buffer ready for reading and rewinds the source; dupBufferInfo
 * copies every BufferInfo field.
 */
package com.ralrorix.stream.utils

import android.media.MediaCodec
import java.nio.ByteBuffer

object BufferUtil {
    fun cloneData(outputBuffer: ByteBuffer, size: Int): ByteBuffer {
        var b = ByteArray(size)
        outputBuffer.rewind()
        outputBuffer.get(b, 0, size)
        val res = ByteBuffer.allocateDirect(size)
        res.put(b)
        res.limit(size)
        res.position(0)
        outputBuffer.rewind()
        return res
    }

    fun dupBufferInfo(info: MediaCodec.BufferInfo): MediaCodec.BufferInfo {
        val res = MediaCodec.BufferInfo()
        res.set(info.offset, info.size, info.presentationTimeUs, info.flags)
        return res
    }
}
