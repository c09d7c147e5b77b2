/*
 * Creates GL frame buffers of one fixed width and height for a pool, resetting and returning a
 * reused one instead of creating another.
 */
package com.ralrorix.stream.buffer

import com.ralrorix.stream.gles.GlUtil

class FrameBufferAllocator(private val width: Int, private val height: Int) :
    Allocator<ShareFrameBuffer> {

    override fun allocate(
        recycler: Recycler<ShareFrameBuffer>,
        reused: ShareFrameBuffer?
    ): ShareFrameBuffer {
        return if (reused != null) {
            reused.reset()
            reused
        } else {
            ShareFrameBuffer(recycler, width, height)
        }
    }

    override fun release(obj: ShareFrameBuffer) {
        // Passing false skips ref(), so freeing the GL frame buffer does not add a reference to a
        // buffer being destroyed.
        GlUtil.releaseFrameBuffer(obj.getFrameBuffer(false))
    }
}
