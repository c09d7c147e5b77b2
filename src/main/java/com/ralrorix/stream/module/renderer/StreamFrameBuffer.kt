/*
 * Keeps a ring of bufferSize framebuffers for one video stream, each wrapped in a ShareTexture,
 * and lets several renderers read it at their own pace. The writer calls writeStreamBuffer to get
 * the next slot, draws into it, then calls updateStreamBuffer to stamp it and advance writeIndex.
 * Each reader registers for an id that holds its own absolute frame position. It reads with
 * readAvaiableStreamTextureId, then calls releaseStreamTextureId to move on one frame.
 */
package com.ralrorix.stream.module.renderer

import com.ralrorix.stream.gles.GLFrameBuffer
import com.ralrorix.stream.gles.GlUtil

/**
 * 视频流数据的缓存索引
 */
class StreamFrameBuffer(private val bufferSize: Int, val width: Int, val height: Int) {

    private val frameBufferQueue = arrayListOf<StreamBuffer>()
    /**
     * Absolute count of frames written; the slot in use is writeIndex % bufferSize.
     */
    private var writeIndex = 0L
    private val readers = hashMapOf<Int, Long>()
    private var readerId = -1


    init {
        init()
    }

    fun init() {
        repeat(bufferSize) {
            val frameBuffer =
                GlUtil.prepareFrameBuffer(width, height)
            frameBufferQueue.add(StreamBuffer(frameBuffer))
        }
    }

    fun release() {
        frameBufferQueue.forEach {
            it.texture.invalidObject()
            it.texture.destoryObject()
            GlUtil.releaseFrameBuffer(it.frame)
        }
        frameBufferQueue.clear()
    }


    @Synchronized
    fun registerBufferRender(): Int {
        // Ids start at 0; a new reader starts at the current writeIndex, so it sees only frames
        // written after it registers.
        readerId++
        readers[readerId] = writeIndex
        return readerId
    }

    @Synchronized
    fun unregisterBufferRender(id: Int) {
        readers.remove(id)
    }

    /**
     * 更新缓存
     */
    @Synchronized
    fun updateStreamBuffer(timestamp: Long) {
        // Uses the same index writeStreamBuffer computed, so a writeStreamBuffer call must come
        // before this one while writeIndex is unchanged.
        val i = (writeIndex % bufferSize).toInt()
        frameBufferQueue[i].apply {
            this.timestamp = timestamp
            texture.reuseObject()
        }
        writeIndex++
    }

    @Synchronized
    fun writeStreamBuffer(): GLFrameBuffer? {
        val i = (writeIndex % bufferSize).toInt()
        val streamBuffer = frameBufferQueue[i]
        streamBuffer.texture.invalidObject()
        return streamBuffer.frame
    }

    /**
     * 每一个Render对应一个readerId
     */
    @Synchronized
    fun readAvaiableStreamTextureId(id: Int): TextureBuffer? {
        val readerIndex = readers[id] ?: return null
        // Returns null when the id is unknown or the reader has caught up with the writer.
        if (readerIndex >= writeIndex) return null

        var streamIndex = readerIndex
        //丢失帧
        if ((writeIndex - streamIndex) >= bufferSize) {
            streamIndex = (writeIndex - bufferSize + 1)
            //跳过已被覆盖的帧
            readers[id] = streamIndex
        }

        val index = (streamIndex % bufferSize).toInt()
        val streamBuffer = frameBufferQueue[index]

        // Does not advance the reader, so the same frame comes back until releaseStreamTextureId
        // is called.
        return TextureBuffer(streamBuffer.texture.objectSync!!, streamBuffer.timestamp)
    }

    @Synchronized
    fun releaseStreamTextureId(id: Int) {
        // The id must be registered, or !! throws; after releasing the slot's texture, the reader
        // steps forward one frame.
        val streamIndex = readers[id]!!
        val index = (streamIndex % bufferSize).toInt()
        frameBufferQueue[index].texture.release()
        readers[id] = streamIndex+1
    }


    open class TextureBuffer(val texture: RendererScene.Texture, val timestamp: Long)

    /**
     * 缓存视频流的Buffer,引用计数,保证回收
     */
    inner class StreamBuffer(val frame: GLFrameBuffer) {
        //时间戳
        var timestamp = 0L
        val texture: ShareTexture

        init {
            texture = ShareTexture(
                RendererScene.Texture(
                    frame.frameBufferTextureId,
                    frame.w,
                    frame.h,
                    false
                )
            )
        }
    }

}
