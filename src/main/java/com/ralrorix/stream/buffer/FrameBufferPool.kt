/*
 * Pools GL frame buffers as a bounded writer-to-reader queue. Writers take free buffers, and when
 * a written buffer is recycled it joins the read queue. Once a reader recycles it, it returns to
 * the write queue. The couldWrite flag decides which way each recycle goes. New buffers are
 * created only while none is free and the limit is not hit; after that, writers reclaim unread
 * buffers.
 */
package com.ralrorix.stream.buffer

import com.ralrorix.stream.ref.Releasable
import com.ralrorix.stream.utils.L

class FrameBufferPool(
    private val allocator: FrameBufferAllocator, private val limit: Int = 10
) : Recycler<ShareFrameBuffer>, Releasable {
    private var allocateCount = 0
    private var limitReached = false
    private val readBufferQueue = ArrayList<ShareFrameBuffer>()
    private val writeBufferQueue = ArrayList<ShareFrameBuffer>()
    @Synchronized
    fun allocate(write: Boolean = true): ShareFrameBuffer? {
        var buffer: ShareFrameBuffer? = null
        if (write) {
            // A creation attempt is counted only when nothing is free. The attempt that pushes
            // allocateCount past limit latches limitReached for good, so with limit 10 the
            // eleventh attempt creates nothing.
            val shouldAllocate = writeBufferQueue.isEmpty() && !limitReached
            if (shouldAllocate) {
                allocateCount++
                limitReached = allocateCount > limit
            }
            val doAllocate = !limitReached && shouldAllocate
            buffer = if (doAllocate) {
                allocator.allocate(this, null)
            } else {
                // With nothing free and creation closed, unread frames are taken back so the
                // writer can go on; if the read queue is also empty, null is returned.
                if(writeBufferQueue.isEmpty()){
                    forceRecycleUnReadBuffer()
                }
                if (writeBufferQueue.isNotEmpty()) writeBufferQueue.removeAt(0) else null
            }
            // Marks writer ownership so the next recycle routes this buffer to readers.
            buffer?.couldWrite = true
        } else {
            // Readers get the oldest written buffer, or null when none waits.
            buffer = if (readBufferQueue.isNotEmpty()) readBufferQueue.removeAt(0) else null
        }
        return buffer
    }

    private fun forceRecycleUnReadBuffer() {
        val size = readBufferQueue.size
        if (size == 0) return
        val recycledBuffers = ArrayList<ShareFrameBuffer>()
        // The inclusive range moves the size/2+1 oldest unread buffers: 4 queued moves indices 0
        // to 2, and 1 queued moves its only buffer.
        for(i in 0..(size / 2)){
            recycledBuffers.add(readBufferQueue[i])
        }
        readBufferQueue.removeAll(recycledBuffers)
        writeBufferQueue.addAll(recycledBuffers)
    }

    @Synchronized
    override fun recycle(obj: ShareFrameBuffer) {
        // A buffer coming back from a writer becomes readable; one coming back from a reader
        // becomes writable again.
        if (obj.couldWrite) {
            obj.couldWrite = false
            readBufferQueue.add(obj)
        } else {
            obj.couldWrite = true
            writeBufferQueue.add(obj)
        }
    }

    @Synchronized
    override fun release() {
        L.d("RENDERER", "TEXTURE frame buffer pool released   ")
        // Only queued buffers are freed; buffers held by a writer or reader at this moment are not
        // touched.
        for (b in readBufferQueue) {
            allocator.release(b)
        }
        for (b in writeBufferQueue) {
            allocator.release(b)
        }
    }
}
