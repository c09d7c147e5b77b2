/*
 * Turns a SceneManager.SurfaceScene description into GL draw calls for one output surface. Each
 * frame, renderScene holds the TextureSource share lock and calls generateRendererScene. That
 * method gets textures from the source for streams, overlays, picture-in-picture, split-screen,
 * background, nosignal and loading, and collects them in a RendererScene. renderScene then decides
 * whether to draw, draws in a fixed layer order through SceneRenderUtil, and always hands every
 * acquired texture back through releaseSceneSource. prepareGl must run on the GL thread before
 * drawing. Until then, and after releaseGL, the renderUtil calls do nothing.
 */
package com.ralrorix.stream.module.renderer

import android.graphics.Color
import android.graphics.Matrix
import android.graphics.RectF
import android.opengl.GLES30
import com.ralrorix.stream.Stream
import com.ralrorix.stream.camera.RalrorixCamera
import com.ralrorix.stream.gles.GLFrameBuffer
import com.ralrorix.stream.model.BackgroundScene
import com.ralrorix.stream.model.BeautyFilter
import com.ralrorix.stream.model.GreenFilter
import com.ralrorix.stream.model.MultiStreamScene
import com.ralrorix.stream.model.PipImageScene
import com.ralrorix.stream.model.PipStreamScene
import com.ralrorix.stream.model.StickerScene
import com.ralrorix.stream.model.StreamScene
import com.ralrorix.stream.model.View
import com.ralrorix.stream.utils.ColorUtil
import com.ralrorix.stream.utils.L
import kotlin.math.tan

class SceneRender {

    /**
     * Created by prepareGl and cleared by releaseGL. Every draw call goes through a safe call, so
     * a null value turns drawing into a no-op, but the direct GLES30 clears still run.
     */
    private var renderUtil: SceneRenderUtil? = null
    /**
     * Largest texture timestamp drawn since the last reset; 0 means none. It only grows between
     * resets because each update compares against the previous value. It resets to 0 for nosignal,
     * loading or an empty scene.
     */
    private var renderTimestamp: Long = 0

    /**
     * Safe to call more than once, since the util is built only when absent. A call after
     * releaseGL builds a new one and runs initGL again.
     */
    fun prepareGl(){
        if(renderUtil == null){
            renderUtil = SceneRenderUtil()
            renderUtil!!.initGL()
        }
    }

    fun releaseGL(){
        renderUtil?.apply {
            this.releaseGL()
        }
        renderUtil = null
    }

    /**
     * Maps the 0 sentinel to null, so callers get null until a frame with stream or pip textures
     * has been drawn.
     */
    fun getCurrentRenderTimestamp():Long? {
        if (renderTimestamp == 0L) return null
        return renderTimestamp
    }

    /**
     * View fields w, h, cx and cy are fractions of viewWidth/viewHeight. For example, w=0.5 with
     * viewWidth=1920 gives a raw width of 960. The raw rectangle is then mapped from view space
     * into surface space, and the result is returned as width, height and centre.
     */
    private fun computeViewRegionInGl(v: com.ralrorix.stream.model.View, width: Int, height: Int): RendererScene.Rect {
        val rawViewWidth = v.w * v.viewWidth
        val rawViewHeight = v.h * v.viewHeight
        val rawViewCenterX = v.cx * v.viewWidth
        val rawViewCenterY = v.cy * v.viewHeight
        val rawLeft = rawViewCenterX - rawViewWidth/2
        val rawRight = rawViewCenterX + rawViewWidth/2
        val rawTop = rawViewCenterY - rawViewHeight/2
        val rawBottom = rawViewCenterY + rawViewHeight/2
        val rect = RectF(rawLeft, rawTop, rawRight, rawBottom)
        // Mutates rect in place; the width and height read on the next line are the transformed
        // values.
        computeOverlayTransform(v.viewWidth, v.viewHeight, rect, width, height)
        return RendererScene.Rect(rect.width(), rect.height(), rect.centerX(), rect.centerY())
    }

    /**
     * Builds the forward map from surface to overlay view. It scales by the ratio of the returned
     * item size to the surface size, then centres the item inside the view. It inverts that map
     * and applies it to overlayRect, changing it in place.
     */
    private fun computeOverlayTransform(
        overlayViewWidth: Int,
        overlayViewHeight: Int,
        overlayRect: RectF,
        surfaceWidth: Int,
        surfaceHeight: Int
    ) {
        val matrix = Matrix()
        // Entries 0 and 1 are read as the item's width and height. They are used for both the
        // scale and the centring offset.
        val itemSize = SceneRenderUtil.computeItemSceleWidthAndHeifght(
            surfaceWidth,
            surfaceHeight,
            overlayViewWidth,
            overlayViewHeight
        )
        matrix.postScale(itemSize[0] / surfaceWidth, itemSize[1] / surfaceHeight)
        matrix.postTranslate((overlayViewWidth - itemSize[0])/2, (overlayViewHeight - itemSize[1])/2)
        val inverseMatrix = Matrix()
        // The return value of invert is ignored. If the matrix cannot be inverted, inverseMatrix
        // stays identity and the rect is left unchanged.
        matrix.invert(inverseMatrix)
        inverseMatrix.mapRect(overlayRect)
    }

    /**
     * Moves a caption leftward over a cycle of w + width units. With width=1000 and w=200 the
     * period is 1200. At elapsed 0 ms, cx is 1100, and it falls by 0.096 per ms until it wraps.
     */
    private fun computeCaptionScrollPosition(overlay: RendererScene.Overlay) {
        val speed = 0.096f
        // overlay.time is the start of the scroll, so the offset grows with wall-clock time and
        // not with the frame count.
        val time = (System.currentTimeMillis() - overlay.time) * speed
        if (overlay.scrollType == com.ralrorix.stream.model.View.CAPTION_SCROLL_TYPE_ONCE &&
            !overlay.scrollOnce
        ) {
            // In once mode, a full period ends the scroll, for example after 1200/0.096 = 12500 ms
            // in the example above. From then on, cx stays at w/2 on every later frame because
            // scrollOnce is never cleared here.
            if (time >= overlay.w + overlay.width) {
                //完成滚动一次，停在画面中间
                overlay.scrollOnce = true
                overlay.cx = overlay.w/2
            }
        }
        if (!overlay.scrollOnce) {
            //在cx方向位移滚动距离，向左循环滚动
            val scrolled = time % (overlay.w + overlay.width)
            overlay.cx = overlay.w / 2 + overlay.width - scrolled
        }
    }

    /**
     * Adds one stream to the scene if the source currently has a texture for it; otherwise the
     * stream is skipped for this frame. Custom streams go to customs with blending on. All others
     * go to textures and carry the view's flips.
     */
    private fun generateStreamTexture(textureSource: TextureSource, streamScene: StreamScene, width: Int, height: Int, surfaceScene: SceneManager.SurfaceScene, scene: RendererScene) {
        textureSource.getStreamTexture(streamScene.stream)?.let {
            val rendererTexture = RendererScene.RendererTexture(it)
            // A zero in any of w, h, cx or cy leaves rect unset, so the texture keeps
            // RendererTexture's default region. This applies even to a view that is only centred
            // at 0.
            if (streamScene.w != 0f && streamScene.h != 0f && streamScene.cx != 0f && streamScene.cy != 0f) {
                rendererTexture.rect = computeViewRegionInGl(streamScene, width, height)
            }
            // HDMI frames exactly 480 high get a crop render type. The variant depends on the
            // RalrorixCamera checks, and the Y variant applies only to HDMI1 when isFibcom() is
            // true.
            if (streamScene.stream.isFromHdmi() && it.height.toFloat() == 480f) {
                if (RalrorixCamera.isSc600NA() || RalrorixCamera.isSc600EM()) {
                    rendererTexture.textureRenderType = SceneRenderUtil.RENDERER_TYPE_CROP_Q
                } else if (RalrorixCamera.isFibcom() && streamScene.stream == Stream.HDMI1) {
                    rendererTexture.textureRenderType = SceneRenderUtil.RENDERER_TYPE_CROP_Y
                } else {
                    rendererTexture.textureRenderType = SceneRenderUtil.RENDERER_TYPE_CROP
                }
            } else if (streamScene.stream.isFromPdf()) {
                rendererTexture.textureRenderType = SceneRenderUtil.RENDERER_TYPE_PDF
            }
            // Border is normalised by surface width; for example, 10 on a 1920-wide surface gives
            // about 0.0052.
            rendererTexture.border = streamScene.border.toFloat() / width
            rendererTexture.shadows = streamScene.shadows
            rendererTexture.highlights = streamScene.highlights
            rendererTexture.rotation = streamScene.rotation

            // Filters are attached only when this scene object equals the filter's view, so at
            // most the matching stream gets each filter.
            if (streamScene == surfaceScene.greenFilter?.view) {
                val smooth = surfaceScene.greenFilter!!.smooth
                val similarity = surfaceScene.greenFilter!!.similarity
                val spill = surfaceScene.greenFilter!!.spill
                val mask = surfaceScene.greenFilter!!.mask
                rendererTexture.greenFilter = RendererScene.GreenFilter(smooth, similarity, spill, mask)
            }
            if (streamScene == surfaceScene.beautyFilter?.view) {
                // Maps the beauty value linearly, so 40 gives 40 * 2.5 / 100 = 1.0 and 100 gives
                // 2.5.
                val b = surfaceScene.beautyFilter!!.beauty * 2.5f / 100
                rendererTexture.beautyFilter = RendererScene.BeautyFilter(b)
            }
            if (streamScene.stream.isFromCustom()) {
                rendererTexture.useBlending = true
                scene.customs.add(rendererTexture)
            } else {
                rendererTexture.verticalFlip = streamScene.verticalFlip
                rendererTexture.horizontalFlip = streamScene.horizontalFlip
                scene.textures.add(rendererTexture)
            }
        }
    }

    /**
     * Builds an overlay from the sticker's region in surface coordinates. It stores the surface
     * size in width and height, which the caption scroll uses as its travel distance.
     */
    private fun generateOverlayTexture(textureSource: TextureSource, stickerScene: StickerScene, width: Int, height: Int, scene: RendererScene) {
        textureSource.getOverlayTexture(stickerScene.id)?.let {
            val overlay = RendererScene.Overlay()
            overlay.texture = it
            computeViewRegionInGl(stickerScene, width, height).let { rect ->
                overlay.cx = rect.cx
                overlay.cy = rect.cy
                overlay.w = rect.w
                overlay.h = rect.h
            }
            overlay.rotation = stickerScene.rotation
            overlay.id = stickerScene.id
            overlay.isCaption = stickerScene.isCaption
            overlay.scrollType = stickerScene.scrollType
            overlay.time = stickerScene.time
            overlay.width = width.toFloat()
            overlay.height = height.toFloat()
            overlay.type = stickerScene.type
            // Only captions with a scroll type other than NONE move; other overlays keep the
            // centre computed above.
            if (overlay.type == RendererScene.Overlay.TYPE_CAPTION &&
                overlay.scrollType != com.ralrorix.stream.model.View.CAPTION_SCROLL_TYPE_NONE) {
                computeCaptionScrollPosition(overlay)
            }
            scene.overlays.add(overlay)
        }
    }

    /**
     * Needs both the main and pip textures. If either is missing, the one that was obtained is
     * released at once so it is not held across frames, and no pip is added.
     */
    private fun generatePipTexture(textureSource: TextureSource, pip: PipStreamScene, width: Int, height: Int,greenFilter: GreenFilter?, beautyFilter: BeautyFilter?, scene: RendererScene) {
        val main = pip.main
        val sub = pip.pip
        val mainTexture = textureSource.getStreamTexture(main)
        val subTexture = textureSource.getStreamTexture(sub.stream)
        if (mainTexture != null && subTexture != null) {
            scene.streamHasUpdate = mainTexture.update || subTexture.update
            val rendererMainTexture = RendererScene.RendererTexture(mainTexture)
            val rendererSubTexture = RendererScene.RendererTexture(subTexture)
            rendererMainTexture.fitmode = pip.fitMode
            rendererSubTexture.rect = computeViewRegionInGl(sub, width, height)
            // Unlike plain streams, the pip border is normalised by the sub rectangle's width and
            // not by the surface width.
            rendererSubTexture.border = pip.border / rendererSubTexture.rect!!.w

            // The filter match compares the whole PipStreamScene to the filter's view, and a match
            // applies the filter to the sub texture only.
            if (pip == greenFilter?.view) {
                rendererSubTexture.greenFilter = RendererScene.GreenFilter(greenFilter.smooth, greenFilter.similarity, greenFilter.spill, greenFilter.mask)
            }
            if (pip == beautyFilter?.view) {
                val b = beautyFilter.beauty * 2.5f / 100
                rendererSubTexture.beautyFilter = RendererScene.BeautyFilter(b)
            }

            rendererMainTexture.verticalFlip = pip.verticalFlip
            rendererMainTexture.horizontalFlip = pip.horizontalFlip
            rendererSubTexture.verticalFlip = sub.verticalFlip
            rendererSubTexture.horizontalFlip = sub.horizontalFlip
            scene.pip = RendererScene.PipTexture(rendererMainTexture, rendererSubTexture)
        } else {
            mainTexture?.let { textureSource.releaseTexture(it) }
            subTexture?.let { textureSource.releaseTexture(it) }
        }
    }

    /**
     * Same as generatePipTexture, but the main layer is an overlay texture looked up by id. Only
     * the sub stream's update flag counts, and the main layer is never flipped.
     */
    private fun generatePipImageTexture(textureSource: TextureSource, pip: PipImageScene, width: Int, height: Int,greenFilter: GreenFilter?, beautyFilter: BeautyFilter?, scene: RendererScene) {
        val main = pip.id
        val sub = pip.pip
        val mainTexture = textureSource.getOverlayTexture(main)
        val subTexture = textureSource.getStreamTexture(sub.stream)
        if (mainTexture != null && subTexture != null) {
            scene.streamHasUpdate = subTexture.update
            val rendererMainTexture = RendererScene.RendererTexture(mainTexture)
            val rendererSubTexture = RendererScene.RendererTexture(subTexture)
            rendererMainTexture.fitmode = pip.fitMode
            rendererSubTexture.rect = computeViewRegionInGl(sub, width, height)
            rendererSubTexture.border = pip.border / rendererSubTexture.rect!!.w

            if (pip == greenFilter?.view) {
                rendererSubTexture.greenFilter = RendererScene.GreenFilter(greenFilter.smooth, greenFilter.similarity, greenFilter.spill, greenFilter.mask)
            }
            if (pip == beautyFilter?.view) {
                val b = beautyFilter.beauty * 2.5f / 100
                rendererSubTexture.beautyFilter = RendererScene.BeautyFilter(b)
            }

            rendererMainTexture.verticalFlip = false
            rendererMainTexture.horizontalFlip = false
            rendererSubTexture.verticalFlip = sub.verticalFlip
            rendererSubTexture.horizontalFlip = sub.horizontalFlip
            scene.pipImage = RendererScene.PipTexture(rendererMainTexture, rendererSubTexture)
        } else {
            mainTexture?.let { textureSource.releaseTexture(it) }
            subTexture?.let { textureSource.releaseTexture(it) }
        }
    }

    /**
     * Picks the order of the two textures and the slope of the dividing line from splitRotation.
     * At 90 the split is vertical with left first, and at 270 it is vertical with right first. At
     * 45, tan gives 1.0 with left first; at 135, tan gives -1.0 with right first. Angles strictly
     * between 90 and 270 put right first. Everything else, including values of 270 or more and
     * negative values, puts left first.
     */
    private fun generateMultiStreamTexture(textureSource: TextureSource, multiScene: MultiStreamScene, width: Int, height: Int, scene: RendererScene) {
        val left = multiScene.left
        val right = multiScene.right
        val leftTexture = textureSource.getStreamTexture(left)
        val rightTexture = textureSource.getStreamTexture(right)
        if (leftTexture != null && rightTexture != null) {
            scene.streamHasUpdate = leftTexture.update || rightTexture.update
            val rotation = multiScene.splitRotation
            val border = multiScene.border.toFloat()
            // Normalised by width in every branch, including the vertical splits.
            val borderRatio = border / width
            if (rotation == 90f) {
                scene.multiPip = RendererScene.MultiTexture(leftTexture, rightTexture, 0f, borderRatio, true)
            } else if (rotation == 270f) {
                scene.multiPip = RendererScene.MultiTexture(rightTexture, leftTexture, 0f, borderRatio, true)
            } else if (rotation >= 0 && rotation < 90f) {
                scene.multiPip = RendererScene.MultiTexture(leftTexture, rightTexture, tan(getRotationDeg(rotation)).toFloat(), borderRatio)
            } else if (rotation > 90f && rotation <= 180f) {
                scene.multiPip = RendererScene.MultiTexture(rightTexture, leftTexture, tan(getRotationDeg(rotation)).toFloat(), borderRatio)
            } else if (rotation > 180 && rotation < 270f) {
                scene.multiPip = RendererScene.MultiTexture(rightTexture, leftTexture, tan(getRotationDeg(rotation)).toFloat(), borderRatio)
            } else {
                scene.multiPip = RendererScene.MultiTexture(leftTexture, rightTexture, tan(getRotationDeg(rotation)).toFloat(), borderRatio)
            }
        } else {
            leftTexture?.let { textureSource.releaseTexture(it) }
            rightTexture?.let { textureSource.releaseTexture(it) }
        }
    }

    /**
     * Generation order does not set draw order, which renderScene decides. Each texture placed in
     * the returned scene has been acquired from textureSource and must later be released through
     * releaseSceneSource.
     */
    private fun generateRendererScene(width: Int, height: Int, surfaceScene: SceneManager.SurfaceScene, textureSource: TextureSource): RendererScene {
        val scene = RendererScene()
        scene.width = width
        scene.height = height
        scene.background = generateBackgroundScene(surfaceScene.background, textureSource)
        surfaceScene.streamScenes.forEach {
            generateStreamTexture(textureSource, it, width, height, surfaceScene, scene)
        }
        surfaceScene.overlays.forEach {
            generateOverlayTexture(textureSource, it, width, height, scene)
        }
        surfaceScene.pip?.let {
            generatePipTexture(textureSource, it, width, height, surfaceScene.greenFilter, surfaceScene.beautyFilter, scene)
        }
        surfaceScene.pipImageScene?.let {
            generatePipImageTexture(textureSource, it, width, height, surfaceScene.greenFilter, surfaceScene.beautyFilter, scene)
        }
        surfaceScene.multiScene?.let {
            generateMultiStreamTexture(textureSource, it, width, height, scene)
        }
        surfaceScene.nosignal?.let {
            scene.nosignal = generateBackgroundScene(it, textureSource)
        }
        surfaceScene.loading?.let {
            scene.loading = generateBackgroundScene(it, textureSource)
        }
        return scene
    }

    /**
     * Returns null when no background is set or the source has no texture for its id yet.
     */
    private fun generateBackgroundScene(bg: BackgroundScene?, textureSource: TextureSource): RendererScene.RendererTexture? {
        bg?.let {
            textureSource.getOverlayTexture(it.id)?.let { texture ->
                return RendererScene.RendererTexture(texture)
            }
        }
        return null
    }

    /**
     * Draws an FBO's colour texture full-viewport with the given rotation and flips, optionally
     * into convert. It does nothing if prepareGl has not been called.
     */
    fun renderFrameBuffer(width: Int, height: Int, rotation: Int, vflip: Boolean, hflip:Boolean, fbo: GLFrameBuffer, convert: GLFrameBuffer? = null) {
        renderUtil?.setSceneViewPort(width, height)
        val texture = RendererScene.Texture(fbo.frameBufferTextureId, fbo.w, fbo.h, false)
        val rendererTexture = RendererScene.RendererTexture(texture)
        rendererTexture.verticalFlip = vflip
        rendererTexture.horizontalFlip = hflip
        renderUtil?.drawFrameBuffer(rendererTexture,rotation, convert)
    }

    /**
     * Clears the currently bound framebuffer. The array must hold at least four entries, read in
     * the order glClearColor takes them (red, green, blue, alpha).
     */
    private fun drawBackgroundColor(color: FloatArray) {
        GLES30.glClearColor(color[0], color[1], color[2], color[3])
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT)
    }

    /**
     * Releases every texture the scene holds, matching what the generate methods acquired. For
     * split-screen, the raw left and right textures are released.
     */
    private fun releaseSceneSource(scene: RendererScene, textureSource: TextureSource) {
        scene.apply {
            background?.let {
                textureSource.releaseTexture(it.texture)
            }
            textures.forEach {
                textureSource.releaseTexture(it.texture)
            }
            multiPip?.let {
                textureSource.releaseTexture(it.left)
                textureSource.releaseTexture(it.right)
            }
            pip?.let {
                textureSource.releaseTexture(it.main.texture)
                textureSource.releaseTexture(it.sub.texture)
            }
            pipImage?.let {
                textureSource.releaseTexture(it.main.texture)
                textureSource.releaseTexture(it.sub.texture)
            }
            overlays.forEach {
                // Overlays are only ever added after their texture is set in
                // generateOverlayTexture, so the non-null assertion holds for scenes built here.
                textureSource.releaseTexture(it.texture!!)
            }
            customs.forEach {
                textureSource.releaseTexture(it.texture)
            }
            nosignal?.let {
                textureSource.releaseTexture(it.texture)
            }
            loading?.let {
                textureSource.releaseTexture(it.texture)
            }
        }
    }

    /**
     * Returns true if the frame was drawn and false if it was skipped. In both cases the acquired
     * textures are released before the lock is dropped.
     */
    fun renderScene(width: Int, height: Int, surfaceScene: SceneManager.SurfaceScene, textureSource: TextureSource, projection: FloatArray, ignoreUpdate:Boolean = false):Boolean {
        // Acquiring, drawing and releasing all happen under the source's share lock, so the source
        // cannot change textures partway through a frame.
        synchronized(textureSource.getShareLock()) {
            val scene = generateRendererScene(width, height, surfaceScene, textureSource)
            val streamHasUpdate = scene.isStreamHasUpdate()
            val isSceneEmpty = scene.isEmpty()
            val isStreamEmpty = scene.isStreamEmpty()
            L.d("SceneRender-renderScene","ignoreUpdate=$ignoreUpdate  streamHasUpdate=$streamHasUpdate isSceneEmpty=$isSceneEmpty  isStreamEmpty=$isStreamEmpty")
            // A frame is skipped only when it is not forced, no stream changed, and the scene has
            // content including streams. If the scene is drawn only because it is empty, the
            // stream and pip layers below are skipped.
            if(ignoreUpdate || streamHasUpdate || isSceneEmpty || isStreamEmpty) {
                scene.projection = projection
                val hasNosignal = scene.nosignal != null
                val hasLoading = scene.loading != null
                // Nosignal and loading take over the whole frame: nothing else is drawn and no
                // clear is issued. The timestamp is reset so getCurrentRenderTimestamp returns
                // null.
                if (hasNosignal || hasLoading) {
                    renderTimestamp = 0L
                    scene.nosignal?.let {
                        drawStreamScene(scene.width, scene.height, it, scene.projection!!)
                    }
                    scene.loading?.let {
                        drawStreamScene(scene.width, scene.height, it, scene.projection!!)
                    }
                } else {
                    // An empty scene gets an opaque black clear, while a non-empty scene starts
                    // from transparent so lower layers can show through.
                    if (isSceneEmpty) {
                        renderTimestamp = 0L
                        drawBackgroundColor(ColorUtil.valueOf(Color.BLACK))
                        renderUtil?.setSceneViewPort(scene.width, scene.height)
                    } else {
                        drawBackgroundColor(ColorUtil.valueOf(Color.TRANSPARENT))
                    }
                    scene.background?.let {
                        drawStreamScene(scene.width, scene.height, it, scene.projection!!)
                    }
                    if (ignoreUpdate || streamHasUpdate) {
                        scene.textures.forEach {
                            drawStreamScene(scene.width, scene.height, it, scene.projection!!)
                            if(it.texture.timestamp > renderTimestamp)
                                renderTimestamp = it.texture.timestamp
                        }
                        scene.multiPip?.let {
                            renderUtil?.setSceneViewPort(scene.width, scene.height)
                            renderUtil?.drawMultiPip(it, scene.projection!!)
                        }
                        // Only one pip is drawn, and the stream pip wins over the image pip. The
                        // black clear here wipes the background and stream textures already drawn
                        // in this frame.
                        if (scene.pip != null || scene.pipImage != null) {
                            val pip = scene.pip ?: scene.pipImage!!
                            drawBackgroundColor(ColorUtil.valueOf(Color.BLACK))
                            drawStreamScene(scene.width, scene.height, pip.main, scene.projection!!)
                            drawStreamScene(scene.width, scene.height, pip.sub, scene.projection!!)
                            if(pip.main.texture.timestamp > renderTimestamp)
                                renderTimestamp = pip.main.texture.timestamp
                            if(pip.sub.texture.timestamp > renderTimestamp)
                                renderTimestamp = pip.sub.texture.timestamp
                        }
                    }
                    // Overlays come after the streams and pip so they sit on top. Custom streams
                    // are drawn last, after one drawPoint call made only when any exist.
                    scene.overlays.forEach {
                        renderUtil?.drawOverlay(it, scene.projection!!)
                    }
                    if (scene.customs.isNotEmpty()) {
                        renderUtil?.drawPoint(scene.projection!!)
                    }
                    scene.customs.forEach {
                        drawStreamScene(scene.width, scene.height, it, scene.projection!!)
                    }
                }
                releaseSceneSource(scene, textureSource)
                return true
            } else {
                releaseSceneSource(scene, textureSource)
            }
        }
        return false
    }

    private fun drawTexture(texture: RendererScene.RendererTexture, projection: FloatArray) {
        renderUtil?.drawStreamScene(texture, projection)
    }

    /**
     * Resets the viewport to the full scene before every texture. When RalrorixCamera.isFSQ625()
     * is true, glFinish blocks until the GPU has finished this draw.
     */
    private fun drawStreamScene(sceneWidth: Int, sceneHeight: Int, texture: RendererScene.RendererTexture, projection: FloatArray) {
        renderUtil?.setSceneViewPort(sceneWidth, sceneHeight)
        drawTexture(texture, projection)
        if (RalrorixCamera.isFSQ625()) {
            GLES30.glFinish()
        }
    }

    /**
     * Converts degrees to radians despite the name; for example, 45 gives about 0.785.
     */
    private fun getRotationDeg(rotation: Float): Double {
        return rotation.toDouble() * (Math.PI / 180)
    }


}
