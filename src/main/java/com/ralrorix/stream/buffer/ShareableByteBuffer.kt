/*
 * Reference-counted ByteBuffer of fixed size, heap or direct, that passes itself back to its
 * recycler in onLastRef.
 */
package com.ralrorix.stream.buffer

import java.nio.ByteBuffer

class ShareableByteBuffer(
        recycler: Recycler<ShareableByteBuffer>, size: Int, direct: Boolean
) : AtomicShareable<ShareableByteBuffer>(recycler), Clone {

    private val mData: ByteBuffer

    init {
        val buffer = if (direct) ByteBuffer.allocateDirect(size) else ByteBuffer.allocate(size)
        buffer.position(0)
        buffer.limit(size)
        mData = buffer
    }

    /**
     * Under lock, either adds a reference, or waits while isReading() holds and then calls read().
     * It rewinds the data so each caller starts at position 0.
     */
    fun getData(ref: Boolean = false): ByteBuffer {
        lock()
        if (ref) {
            this.ref()
        } else {
            if (isReading()) {
                await()
            }
            read()
        }
        mData.rewind()
        unlock()
        return mData
    }

    override fun onLastRef() {
        recycler.recycle(this)
    }

    /**
     * Adds a reference and returns this same buffer rather than a copy.
     */
    override fun clone(): ShareableByteBuffer {
        ref()
        return this
    }
}
