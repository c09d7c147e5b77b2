/*
 * Shares one RendererScene.Texture and changes it in place, so every holder of that texture sees
 * new sizes, update flags and timestamps.
 */
package com.ralrorix.stream.module.renderer

import android.opengl.GLES20
import android.opengl.GLES30

/**
 * 共享的Texture
 */
class ShareTexture(private val texture: RendererScene.Texture) :
    ShareObject<RendererScene.Texture>() {

    /**
     * -1 means no fence is pending.
     */
    private var fenceSyncObject = -1L

    /**
     * Resizes the shared Texture directly and does not touch any GL storage.
     */
    fun updateTextureSize(w: Int, h: Int) {
        texture.width = w
        texture.height = h
    }

    /**
     * 强制立即执行纹理同步操作,保证纹理更新
     */
    private fun waitFenceSync() {
        if (fenceSyncObject != -1L) {
            GLES30.glWaitSync(fenceSyncObject, 0, -1L)
            GLES30.glDeleteSync(fenceSyncObject)
            GLES20.glFlush()
            GLES20.glFinish()
            fenceSyncObject = -1L
        }
    }

    override fun getObjectInternal(): RendererScene.Texture {
        return texture
    }

    /**
     * A null timestamp keeps the previous one; TextureSource passes false here when a texture is
     * returned.
     */
    fun updateTexture(update: Boolean, timestamp: Long? = null) {
        texture.update = update
        if (null != timestamp) {
            texture.timestamp = timestamp
        }
    }
}
