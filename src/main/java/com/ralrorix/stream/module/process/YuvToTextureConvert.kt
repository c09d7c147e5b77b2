/*
 * Converts an NV21 byte buffer into an RGBA texture owned by the caller. The raw bytes are
 * uploaded into a helper texture, and YuvToTextureProgram draws it into a framebuffer whose colour
 * attachment is the caller's texture. Call initConvert before converting and releaseConvert
 * afterwards, with a current GL context.
 */
package com.ralrorix.stream.module.process

import android.opengl.GLES20

import com.ralrorix.stream.gles.GLFrameBuffer
import com.ralrorix.stream.gles.GlUtil
import com.ralrorix.stream.gles.program.YuvToTextureProgram

import java.nio.ByteBuffer

class YuvToTextureConvert {

    private var yuvToTextureProgram: YuvToTextureProgram? = null

    private var yuvTexture = 0

    private var frameBuffer: GLFrameBuffer? = null

    fun initConvert() {
        yuvToTextureProgram = YuvToTextureProgram().apply {}
        yuvTexture = GlUtil.createTexture()
    }

    fun releaseConvert() {
        if (frameBuffer != null) {
            GlUtil.releaseFrameBuffer(frameBuffer!!)
            frameBuffer = null
        }
        GlUtil.releaseTexture(yuvTexture)
        yuvToTextureProgram?.release()

    }

    fun nv21BufferToRgbaTexture(width:Int,height:Int, orientation: Int,imageData:ByteBuffer,  textureId: Int): Int {
        attachToFbo(width,height,textureId)

        // NV21 has height rows of luma plus height/2 rows of interleaved chroma, so 1280x720 gives
        // 1080 rows. If each texel packs four bytes, that is 320 texels per row.
        val uvWidth = width / 4
        val uvHeight = height + height / 2

        GlUtil.allocateWithPixels(yuvTexture, GLES20.GL_TEXTURE_2D, imageData, uvWidth, uvHeight)

        // Binding the framebuffer makes the draw land in textureId, and binding 0 afterwards
        // restores the default target.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer!!.framebuffer);
        yuvToTextureProgram?.updateShaderPixelSize(width,height);
        yuvToTextureProgram?.draw(arrayOf(yuvTexture),null)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return 0
    }


    private fun attachToFbo(width: Int, height: Int, textureId: Int) {
        if (frameBuffer == null) {
            frameBuffer = GlUtil.prepareFrameBuffer(width, height, textureId)
        }

        // Reattaches when the target texture passed in differs from the one the framebuffer holds.
        if (frameBuffer == null || frameBuffer!!.frameBufferTextureId != textureId) {
            GlUtil.attachTextureToFbo(textureId, frameBuffer!!.framebuffer)
        }
    }

}
