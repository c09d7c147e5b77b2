/*
 * Runs a chain of Texture2dProgram filters over one sprite, feeding each filter's output texture
 * into the next. Every filter except the last renders into its own framebuffer. The last draws to
 * the default framebuffer, or to whatever was bound before the call if there is only one filter.
 */
package com.ralrorix.stream.module.renderer

import android.opengl.GLES20
import com.ralrorix.stream.gles.GLFrameBuffer
import com.ralrorix.stream.gles.Sprite2d
import com.ralrorix.stream.gles.Texture2dProgram

class ProgramGroup {
    private val filters: ArrayList<Texture2dProgram> = ArrayList()
    private val frameBuffers: ArrayList<GLFrameBuffer> = ArrayList()

    /**
     * frameBuffers needs at least as many entries as filters, since frameBuffers[index] is read on
     * every pass. With three filters: pass 0 draws into buffer 0, pass 1 reads buffer 0's texture
     * into buffer 1, and pass 2 reads buffer 1's texture to the final target.
     */
    fun drawFilterGroup(rect: Sprite2d, projection: FloatArray) {
        val filterCount = filters.size
        var inputTextureId = -1
        for (index in 0 until filterCount) {
            val program = filters[index]
            val render2Buffer = index < filterCount - 1
            val frameBufObj = frameBuffers[index]
            if (render2Buffer) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufObj.framebuffer)
                GLES20.glClearColor(0f, 0f, 0f, 0f);
            }

            // The first pass keeps whatever texture the sprite already has.
            if (index == 0) {
                rect.draw(program, projection)
                //Draw Original
            } else {
                rect.setTexture(inputTextureId)
                rect.draw(program, projection)
            }
            if (render2Buffer) {
                // Unbinds this pass's buffer and keeps its texture as the next pass's input.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                inputTextureId = frameBufObj.frameBufferTextureId
            }
        }
    }
}
