/*
 * Hands out textures for video streams and overlays by looking up their ShareTexture in the
 * capture module or the overlay manager. It records which ShareTexture each handed-out texture
 * came from. releaseTexture uses that record to clear the texture's update flag and release its
 * ShareTexture, so textures obtained here are meant to be returned through it.
 */
package com.ralrorix.stream.module.renderer

import com.ralrorix.stream.Stream
import com.ralrorix.stream.module.capture.VideoCaptureModule
import java.util.concurrent.ConcurrentHashMap

class TextureSource(
    private val videoSource: VideoCaptureModule.VideoSample,
    private val overlaySource: OverlayManager
) {
    private val shareTextureSources = ConcurrentHashMap<RendererScene.Texture, ShareTexture>()

    /**
     * 同步获取
     */
    fun getStreamTexture(stream: Stream, sync: Boolean = true): RendererScene.Texture? {
        return getTexture(videoSource.findSceneByStream(stream), sync)
    }

    /**
     * objectSync just returns getObject(), so sync does not change the result; a failed lookup
     * returns null and records nothing.
     */
    private fun getTexture(shareTexture: ShareTexture?, sync: Boolean): RendererScene.Texture? {
        val texture = if (sync) {
            shareTexture?.objectSync
        } else {
            shareTexture?.getObject()
        }
        if (texture != null) {
            shareTextureSources[texture] = shareTexture!!
            return texture
        }
        return null
    }

    /**
     * Does nothing for a texture not obtained through this source; the map entry is kept after
     * release.
     */
    fun releaseTexture(texture: RendererScene.Texture) {
        shareTextureSources[texture]?.updateTexture(false)
        shareTextureSources[texture]?.release()
    }

    fun getOverlayTexture(id: Int, sync: Boolean = true): RendererScene.Texture? {
        return getTexture(overlaySource.findOverlayTexture(id), sync)
    }

    fun getShareEglContext(): ShareEglContext {
        return videoSource.getShareEglContext()
    }

    fun getShareLock(): Any {
        return videoSource.getShareLock()
    }

}
