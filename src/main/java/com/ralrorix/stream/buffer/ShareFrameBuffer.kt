/*
 * Reference-counted GL frame buffer of fixed size that passes itself to its recycler on the last
 * reference; getFrameBuffer adds a reference unless ref is false.
 */
package com.ralrorix.stream.buffer

import com.ralrorix.stream.gles.GLFrameBuffer
import com.ralrorix.stream.gles.GlUtil

class ShareFrameBuffer(recycler: Recycler<ShareFrameBuffer>, w: Int, h: Int) :
        AtomicShareable<ShareFrameBuffer>(recycler) {

    /**
     * Set by FrameBufferPool; true sends the next recycle to the read queue.
     */
    @Volatile
    var couldWrite = true
    private val frameBuffer = GlUtil.prepareFrameBuffer(w, h)

    fun getFrameBuffer(ref: Boolean = true): GLFrameBuffer {
        if (ref) this.ref()
        return frameBuffer
    }

    fun forceRecycle() {
        if (unRefed()) {
            release()
        }
    }

    override fun onLastRef() {
        recycler.recycle(this)
    }
}
