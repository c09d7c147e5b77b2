/*
 * Keeps a list of GL image textures keyed by integer id, each wrapped in a ShareTexture for the
 * renderer. Bitmaps are uploaded when added, and every removal goes through releaseOverlay, which
 * frees the GL texture and then destroys the wrapper. These calls make GL calls, so they need a
 * current GL context.
 */
package com.ralrorix.stream.module.renderer

import android.graphics.Bitmap
import com.ralrorix.stream.gles.GlUtil

class OverlayManager {
    inner class OverlayTexture(val id: Int) {
        var texture : ShareTexture ?= null
    }

    private val overlays = ArrayList<OverlayTexture>()

    /**
     * Appends without checking the id, so a duplicate id leaves two entries and lookups find the
     * earlier one.
     */
    fun addImageTexture(id: Int, image: Bitmap, recycleBmp: Boolean = true) {
        val overlay = OverlayTexture(id)
        val texObj = GlUtil.createImageTexture(image, recycleBmp)
        overlay.texture = ShareTexture(RendererScene.Texture(texObj, image.width, image.height, false))
        GlUtil.checkGlError("add overlay")

        overlays.add(overlay)
    }

    /**
     * Replaces any overlay with the same id, releasing its texture first, so repeated updates
     * don't pile up entries.
     */
    fun addScordBoard(id: Int, image: Bitmap) {
        overlays.firstOrNull { it.id == id }?.apply {
            releaseOverlay(this)
            overlays.remove(this)
        }
        addImageTexture(id, image)
    }

    /**
     * Returns false when no overlay has this id.
     */
    fun removeOverlay(id: Int): Boolean {
        overlays.firstOrNull { id == it.id }?.apply {
            releaseOverlay(this)
            overlays.remove(this)
        }?: return false
        return true
    }

    private fun releaseOverlay(overlay: OverlayTexture) {
        // The GL texture is freed through the object invalidObject returns, before destoryObject
        // runs on the wrapper.
        GlUtil.releaseTexture(overlay.texture?.invalidObject()!!.texture)
        overlay.texture?.destoryObject()
    }

    fun findOverlayTexture(id: Int) = overlays.firstOrNull {
        id == it.id
    }?.texture

    fun release() {
        overlays.forEach {
            releaseOverlay(it)
        }
        overlays.clear()
    }

}
