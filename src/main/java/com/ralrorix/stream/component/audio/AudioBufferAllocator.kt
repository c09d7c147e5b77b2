/*
 * Hands out pooled ShareableByteBuffers of one fixed size, and rebuilds the pool when that size
 * changes.
 */
package com.ralrorix.stream.component.audio

import com.ralrorix.stream.IAllocator
import com.ralrorix.stream.buffer.ByteBufferAllocator
import com.ralrorix.stream.buffer.ShareableByteBuffer
import com.ralrorix.stream.buffer.SynchronizedPool

class AudioBufferAllocator : IAllocator {
    private var pool: SynchronizedPool<ShareableByteBuffer>? = null
    private var bufferSize = 0
    override fun getAllocateSize(): Int {
        return bufferSize
    }

    override fun initAllocate(size: Int) {
        // Asking for the same size keeps the existing pool; a new size releases the old pool
        // first.
        if (bufferSize != size) {
            bufferSize = size
            if (pool != null) {
                pool!!.release()
            }
            pool = SynchronizedPool(ByteBufferAllocator(size, true))
        }
    }

    override fun allocate(): ShareableByteBuffer? {
        // If initAllocate was never called, the pool is built with a bufferSize of 0.
        if (pool == null) {
            pool = SynchronizedPool(ByteBufferAllocator(bufferSize, true))
        }
        return pool!!.allocate()
    }
}
