package com.ralrorix.stream

import com.ralrorix.stream.buffer.ShareableByteBuffer

/**
 * allocate can return null, so callers must handle a missing buffer.
 */
interface IAllocator {
    val allocateSize:Int
    fun initAllocate(size:Int)
    fun allocate(): ShareableByteBuffer?
}
