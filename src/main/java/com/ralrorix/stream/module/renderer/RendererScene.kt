/*
 * Holds everything one render pass needs: plain stream textures, picture-in-picture pairs, a
 * two-texture split, overlays, custom layers, a background, status textures, output size and
 * projection. Nested classes describe each drawable, and RendererTexture wraps a shared Texture
 * with placement and filter settings. The per-Texture update flags feed isStreamHasUpdate, while
 * isEmpty and isStreamEmpty differ only in whether the background counts.
 */
package com.ralrorix.stream.module.renderer

import com.ralrorix.stream.model.View

class RendererScene {
    /**
     * Size fields are mutable so the same texture handle can be reused when its content dimensions
     * change.
     */
    class Texture(
            val texture: Int,
            var width: Int,
            var height: Int,
            val hardTexture: Boolean = true,
            var interlace: Boolean = false
    ) {
        var timestamp: Long = 0
        var update: Boolean = true          // whether update content
        var rotation: Int = 0
    }

    open class Rect(
            val w: Float,
            val h: Float,
            val cx: Float,
            val cy: Float
    )

    class RendererTexture(val texture: Texture) {
        var rect: Rect? = null

        /**
         * Defaults to crop; the other placement settings start unflipped and unrotated.
         */
        var fitmode: Int = View.SCALE_MODE_CROP
        var horizontalFlip = false
        var verticalFlip = false
        var rotation: Float = 0.0f

        var greenFilter: GreenFilter? = null
        var beautyFilter: BeautyFilter? = null
        var shadows: Float = 0.0f
        var highlights: Float = 0.0f
        var textureRenderType: Int = SceneRenderUtil.RENDERER_TYPE_NORMAL

        var border = 0.0f
        var useBlending = false
    }

    class GreenFilter(
            val smooth: Float,
            var similarity: Float,
            var spill: Float,
            val mask: Int
    )

    class BeautyFilter(
            val beauty: Float
    )

    class Overlay {
        companion object {
            val TYPE_CAPTION = 1
            val TYPE_OVERLAYER = 2
        }

        var texture: Texture? = null
        var id = 0
        var cx = 0.0f
        var cy = 0.0f
        var w = 0.0f
        var h = 0.0f
        var rotation = 0.0f

        var type = -1
        var isCaption = true
        var time: Long = 0

        var width: Float = 0.0f
        var height: Float = 0.0f

        var state: Int = 0
        var scrollType: Int = View.CAPTION_SCROLL_TYPE_REPEAT       // for caption
        var scrollOnce: Boolean = false     // for caption
    }

    /**
     * Two textures shown together, split by gradient and an optional border; the split runs
     * horizontally unless vertical is set.
     */
    class MultiTexture(
            val left: Texture,
            val right: Texture,
            val gradient: Float,
            val border: Float = 0.0f,
            val vertical: Boolean = false,
            var rect: Rect? = null
    )

    class PipTexture(
            val main: RendererTexture,
            val sub: RendererTexture
    )

    val textures = ArrayList<RendererTexture>()

    val overlays = ArrayList<Overlay>()
    val customs = ArrayList<RendererTexture>()

    var pip: PipTexture? = null
    var pipImage: PipTexture? = null

    var multiPip: MultiTexture? = null
    var background: RendererTexture? = null

    var nosignal: RendererTexture? = null
    var loading: RendererTexture? = null

    var width = 0
    var height = 0
    var projection: FloatArray? = null
    /**
     * A stored flag, separate from isStreamHasUpdate, which neither reads nor writes it.
     */
    var streamHasUpdate = true

    // true if any stream texture (plain, pip, pip image or multi) has new content
    fun isStreamHasUpdate(): Boolean {
        // Checks short-circuit in order: plain textures, then both pip halves, then the pip image,
        // then both multiPip sides. For example, with no plain textures and only pip.sub updated,
        // the result is true and pipImage is never inspected.
        var uds = textures.any { it.texture.update }
        if (!uds && pip != null) {
            uds = pip!!.main.texture.update || pip!!.sub.texture.update
        }

        if (!uds && pipImage != null) {
            // Only the sub texture of pipImage is consulted here.
            uds = pipImage!!.sub.texture.update
        }

        if (!uds && multiPip != null) {
            uds = multiPip!!.left.update || multiPip!!.right.update
        }

        return uds
    }

    fun isEmpty(): Boolean {
        // Overlays, customs, nosignal and loading are ignored; a scene with only a background is
        // not empty but is stream-empty.
        return textures.isEmpty() && pip == null && pipImage == null && multiPip == null && background == null
    }

    fun isStreamEmpty(): Boolean {
        return textures.isEmpty() && pip == null && pipImage == null && multiPip == null
    }

}
