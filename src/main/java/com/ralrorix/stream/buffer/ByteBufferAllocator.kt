/*
 * Hands out ShareableByteBuffers of one fixed size, either heap or direct. A reused buffer is
 * reset and returned instead of building a new one. Release frees nothing here.
 */
package com.ralrorix.stream.buffer

/**
 * ByteBuffer分配器
 */
class ByteBufferAllocator(val size: Int, private var direct: Boolean)
    : Allocator<ShareableByteBuffer> {

    override fun allocate(
        recycler: Recycler<ShareableByteBuffer>,
        reused: ShareableByteBuffer?
    ): ShareableByteBuffer {
        return if (reused != null) {
            reused.reset()
            reused
        } else {
            ShareableByteBuffer(recycler, size, direct)
        }
    }

    override fun release(obj: ShareableByteBuffer) {
    }
}
