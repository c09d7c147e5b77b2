/*
 * Draws scene items, overlays, picture-in-picture compositions and the final full-frame output
 * with GLES 2.0, choosing a vertex layout (prefab plus rotation) and a shader program for each
 * item. initGL must run with a current GL context before any draw call, because the draw paths
 * dereference the programs with !!; releaseGL frees them. setSceneViewPort caches the view size,
 * which computeItemSceleWidthAndHeifght uses to fill an item's rect lazily on its first draw.
 * mainRect is shared by drawMultiPip and drawOverlayInternal, so each of them sets its texture,
 * scale, position and rotation again before drawing.
 */
package com.ralrorix.stream.module.renderer

import android.opengl.GLES20
import android.opengl.Matrix
import com.ralrorix.stream.gles.Drawable2d
import com.ralrorix.stream.gles.FlatShadedProgram
import com.ralrorix.stream.gles.FullFrameRect
import com.ralrorix.stream.gles.GLFrameBuffer
import com.ralrorix.stream.gles.GLMatrixUtil
import com.ralrorix.stream.gles.GlUtil
import com.ralrorix.stream.gles.ScaledDrawable2d
import com.ralrorix.stream.gles.Sprite2d
import com.ralrorix.stream.gles.Texture2dProgram
import com.ralrorix.stream.model.View
import com.ralrorix.stream.utils.L

class SceneRenderUtil {

    companion object {
        /**
         * drawStreamScene compares these against textureRenderType. PDF goes to drawPdf, CROP,
         * CROP_Q and CROP_Y pick crop prefabs, and any other value, NORMAL included, uses the
         * rotation-based main drawables.
         */
        val RENDERER_TYPE_PDF     = 0
        val RENDERER_TYPE_CROP    = 1
        val RENDERER_TYPE_CROP_Q  = 2
        val RENDERER_TYPE_CROP_Y   = 3
        val RENDERER_TYPE_NORMAL  = 4
        /**
         * In crop mode the source covers the scene: the axis with the smaller ratio keeps the
         * scene size and the other axis grows. For a 1920x1080 source in a 1000x1000 scene, tempR
         * 1.78 > 1.0, so h stays 1000 and w = 1920*1000/1080 ≈ 1777.8. Any other fitmode fits the
         * source inside the scene, and the same input gives w=1000, h=562.5. A zero height gives
         * infinite or NaN ratios rather than an exception.
         */
        fun computeItemSceleWidthAndHeifght(pw: Int,
                                            ph: Int,
                                            sw: Int,
                                            sh: Int,
                                            fitmode: Int = View.SCALE_MODE_CROP): FloatArray {
            val tempR = pw.toFloat() / ph.toFloat()
            val sceneR = sw.toFloat() / sh.toFloat()
            var w = sw.toFloat()
            var h = sh.toFloat()
            if (fitmode == View.SCALE_MODE_CROP) {
                if (tempR > sceneR) {
                    w = pw.toFloat() * (sh.toFloat() / ph.toFloat())
                } else {
                    h = ph.toFloat() * (sw.toFloat() / pw.toFloat())
                }
            } else {
                if (tempR > sceneR) {
                    h = ph.toFloat() * (sw.toFloat() / pw.toFloat())
                } else {
                    w = pw.toFloat() * (sh.toFloat() / ph.toFloat())
                }
            }

            return floatArrayOf(w, h)
        }
    }

    /**
     * Prebuilt drawables for rotations 0, 90, 180 and 270. drawStreamScene wraps them in a new
     * Sprite2d on each call. The crop variants only have 0 and 90 forms.
     */
    private val mainDrawable = ScaledDrawable2d(Drawable2d.Prefab.RECTANGLE)
    private val mainDrawable90 = ScaledDrawable2d(Drawable2d.Prefab.RECTANGLE,90)
    private val mainDrawable180 = ScaledDrawable2d(Drawable2d.Prefab.RECTANGLE,180)
    private val mainDrawable270 = ScaledDrawable2d(Drawable2d.Prefab.RECTANGLE,270)
    private val cropDrawable = ScaledDrawable2d(Drawable2d.Prefab.RECTANGLE_CROP)
    private val cropDrawableQ = ScaledDrawable2d(Drawable2d.Prefab.RECTANGLE_CROP_Q)
    private val cropDrawableQ90 = ScaledDrawable2d(Drawable2d.Prefab.RECTANGLE_CROP_Q,90)
    private val cropDrawableY = ScaledDrawable2d(Drawable2d.Prefab.RECTANGLE_CROP_Y)
    private val cropDrawableY90 = ScaledDrawable2d(Drawable2d.Prefab.RECTANGLE_CROP_Y,90)
    /**
     * Shared sprite reused by drawMultiPip and drawOverlayInternal.
     */
    private val mainRect = Sprite2d(mainDrawable)

    private val point2d = Sprite2d(Drawable2d(Drawable2d.Prefab.POINT))

    /**
     * Used only by drawPdf to build its MVP matrix.
     */
    private val glMatrixUtil = GLMatrixUtil()

    /**
     * Null until initGL and set back to null by releaseGL.
     */
    private var mTexProgram: Texture2dProgram? = null
    private var mTexProgram2d: Texture2dProgram? = null
    private var mTexProgramDeint: Texture2dProgram? = null
    private var mBeautyProgramExt: Texture2dProgram? = null
    private var mGreenProgramExt: Texture2dProgram? = null
    private var mGreenProgram2d: Texture2dProgram? = null
    private var mFullScreen: FullFrameRect? = null
    private var mRgba2YuvProgram: Texture2dProgram? = null
    private var mMultiTextureProgram: Texture2dProgram? = null

    /**
     * Zero until setSceneViewPort is called. Default rects are centred at (viewWidth/2,
     * viewHeight/2) using integer division, so an odd width such as 1281 gives cx 640.
     */
    private var viewWidth = 0
    private var viewHeight = 0

    private var mFlatShadedProgram: FlatShadedProgram? = null

    fun setSceneViewPort(width:Int , height : Int) {
        // glViewport is only issued when the size differs from the cached one.
        if (viewWidth != width || viewHeight != height) {
            viewWidth = width
            viewHeight = height
            GLES20.glViewport(0,0,viewWidth,viewHeight)
        }
    }

    fun initGL() {
        mTexProgram = Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT)
        mTexProgram2d = Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D)
        mTexProgramDeint = Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT_BOB)
        mGreenProgramExt = Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_GREENSCREEN_EXT)
        mGreenProgram2d = Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_GREENSCREEN)
        // mFullScreen starts on the external-texture program; the draw paths swap its program with
        // setProgram.
        mFullScreen = FullFrameRect(mTexProgram!!)

        mBeautyProgramExt = Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_BEAUTY_EXT)
        mRgba2YuvProgram =  Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_RGB2YUY2)
        mMultiTextureProgram = Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT_PIP)
        mFlatShadedProgram= FlatShadedProgram()
    }

    /**
     * Each program is released and nulled, so a repeated call skips them.
     */
    fun releaseGL() {
        if (mTexProgram != null) {
            mTexProgram!!.release()
            mTexProgram = null
        }
        if (mTexProgramDeint != null) {
            mTexProgramDeint!!.release()
            mTexProgramDeint = null
        }
        if (mGreenProgramExt != null) {
            mGreenProgramExt!!.release()
            mGreenProgramExt = null
        }

        if (mGreenProgram2d != null) {
            mGreenProgram2d!!.release()
            mGreenProgram2d = null
        }

        if (mTexProgram2d != null) {
            mTexProgram2d!!.release()
            mTexProgram2d = null
        }
        if (mFullScreen != null) {
            mFullScreen!!.release(false)
        }
        if (mBeautyProgramExt != null) {
            mBeautyProgramExt!!.release()
            mBeautyProgramExt = null
        }
        if (mRgba2YuvProgram != null) {
            mRgba2YuvProgram!!.release()
            mRgba2YuvProgram = null
        }

        if (mMultiTextureProgram != null) {
            mMultiTextureProgram!!.release()
            mMultiTextureProgram = null
        }

        if (mFlatShadedProgram != null) {
            mFlatShadedProgram!!.release()
            mFlatShadedProgram = null
        }
    }

    /**
     * 最终输出用到的纹理绘制
     */
    fun drawFrameBuffer(renderTexture: RendererScene.RendererTexture, rotation: Int, convert: GLFrameBuffer? = null) {
        val textureBean = renderTexture.texture
        // Hardware textures need the EXT program; all others use the 2D program.
        if (textureBean.hardTexture) {
            mFullScreen?.setProgram(mTexProgram)
        } else {
            mFullScreen?.setProgram(mTexProgram2d)
        }
        // The texture matrix starts as identity. A flip is a negative scale on that axis, so a
        // vertical flip maps t to -t.
        val texMatrix = FloatArray(16)
        Matrix.setIdentityM(texMatrix, 0)
        // Only 90, 180 and 270 are passed to the prefab; any other value, such as 45, draws
        // unrotated. A new Drawable2d is built on every call.
        mFullScreen?.setMRectDrawable(if(rotation.toInt() == 90 || rotation.toInt() == 180 || rotation.toInt() == 270){
            Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE,rotation)
        }else{
            Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE)
        })

        if (renderTexture.verticalFlip && !renderTexture.horizontalFlip) {
            Matrix.scaleM(texMatrix, 0, 1f, -1f, 1f)
        } else if (renderTexture.horizontalFlip && !renderTexture.verticalFlip) {
            Matrix.scaleM(texMatrix, 0, -1f, 1f, 1f)
        } else if (renderTexture.verticalFlip && renderTexture.horizontalFlip) {
            Matrix.scaleM(texMatrix, 0, -1f, -1f, 1f)
        }
        // With convert given, the first pass renders into convert's framebuffer and binding 0 is
        // restored afterwards. The second pass then reads that framebuffer's texture through the
        // RGB-to-YUY2 program.
        if(convert!= null){
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, convert.getFramebuffer())
        }
        mFullScreen?.drawFrame(textureBean.texture, texMatrix, GlUtil.IDENTITY_MATRIX)
        if(convert!= null){
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        }

        if(convert != null){
            mFullScreen?.setProgram(mRgba2YuvProgram)
            mFullScreen?.setMRectDrawable( Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE))
            // The pixel size is one texel in each axis: a 1920-wide buffer gives about 0.00052.
            mRgba2YuvProgram?.setPixelSize(floatArrayOf(1f / (convert.getW()).toFloat(), 1f / (convert.getH()).toFloat()))
            mFullScreen?.drawFrame(convert.getFrameBufferTextureId(), GlUtil.IDENTITY_MATRIX)

        }


    }


    /**
     * 单个纹理绘制[RendererScene.RendererTexture]
     */
    fun drawStreamScene(texture: RendererScene.RendererTexture, projection: FloatArray) {
        // The rect is computed once and reused on later calls, even if the viewport changes.
        // Sources 480 or 576 wide are sized as 1920x1080, or 1080x1920 at rotation 90. For
        // example, a 480-wide source in a 1280x720 view has equal ratios, so h = 1080*1280/1920 =
        // 720 and w = 1280, centred at (640, 360).
        if (texture.rect == null) {
            val textureW = texture.texture.width
            val textureH = texture.texture.height
            val rotation = texture.texture.rotation
            var w = textureW
            var h = textureH
            // 480/576 宽的源按 1080P 计算显示区域
            if (rotation == 90) {
                if (w == 480 || w == 576) {
                    w = 1080
                    h = 1920
                }
            } else if (w == 480 || w == 576) {
                w = 1920
                h = 1080
            }
            val wh = computeItemSceleWidthAndHeifght(w, h, viewWidth, viewHeight, texture.fitmode)
            texture.rect = RendererScene.Rect(wh[0], wh[1], (viewWidth / 2).toFloat(), (viewHeight / 2).toFloat())
        }

        val renderType =  texture.textureRenderType
        if (renderType == RENDERER_TYPE_PDF) {
            drawPdf(texture, projection)
        }else {
            val rotation = texture.texture.rotation
            // A new Sprite2d over a shared drawable keeps each item's transform separate. CROP_Q
            // and CROP_Y only special-case rotation 90; other rotations get the unrotated crop
            // layout.
            var mDrawable: Sprite2d = if (renderType == RENDERER_TYPE_CROP) {
                Sprite2d(cropDrawable)
            } else if (renderType == RENDERER_TYPE_CROP_Q) {
                if(rotation == 90){
                    Sprite2d(cropDrawableQ90)
                }else{
                    Sprite2d(cropDrawableQ)
                }
            } else if (renderType == RENDERER_TYPE_CROP_Y) {
                if(rotation == 90){
                    Sprite2d(cropDrawableY90)
                }else{
                    Sprite2d(cropDrawableY)
                }
            } else {
                when (rotation) {
                    90 -> Sprite2d(mainDrawable90)
                    180 -> Sprite2d(mainDrawable180)
                    270 -> Sprite2d(mainDrawable270)
                    else -> Sprite2d(mainDrawable)
                }
            }
            drawSceneItem(mDrawable, texture, projection)
        }
    }

    fun drawMultiPip(multiPip: RendererScene.MultiTexture, projection: FloatArray) {

        if (multiPip.rect == null) {
            // The rect comes from the left texture's size with the default crop fit.
            val wh = computeItemSceleWidthAndHeifght(multiPip.left.width, multiPip.left.height, viewWidth, viewHeight)

            multiPip.rect = RendererScene.Rect(
                wh[0], wh[1], (viewWidth / 2).toFloat(), (viewHeight / 2).toFloat()
            )
        }

        mainRect.setTexture(multiPip.left.texture)
        mainRect.setRotation(0f)
        mainRect.setScale(multiPip.rect!!.w, multiPip.rect!!.h)
        mainRect.setPosition(multiPip.rect!!.cx, multiPip.rect!!.cy)

        // The pip parameters go onto the program before the draw, with the pip centre fixed at
        // (0.5, 0.5).
        mMultiTextureProgram?.setPipTexture(multiPip.right.texture)
        mMultiTextureProgram?.setPipCenter(0.5f,0.5f)
        mMultiTextureProgram?.setPipVertical(multiPip.vertical)
        mMultiTextureProgram?.setPipGradient(multiPip.gradient)
        mMultiTextureProgram?.setBorder(multiPip.border)

        draw(mainRect, mMultiTextureProgram!!, projection)
    }

    /**
     * Program choice: an interlaced texture always uses the deinterlacing program. Otherwise a
     * hardware texture prefers green-screen, then beauty, then the plain EXT program. A 2D texture
     * uses green-screen or the plain 2D program.
     */
    private fun drawSceneItem(sprite: Sprite2d, scene: RendererScene.RendererTexture, projection: FloatArray) {
        GlUtil.checkGlError("scene draw start")
        sprite.setVerticalFlip(scene.verticalFlip)
        sprite.setHorizontalFlip(scene.horizontalFlip)
        sprite.setTexture(scene.texture.texture)
        sprite.setScale(scene.rect!!.w, scene.rect!!.h)
        sprite.setPosition(scene.rect!!.cx, scene.rect!!.cy)
        sprite.setSpritetRotation(scene.rotation)
        val program: Texture2dProgram
        if (scene.texture.interlace) {
            program = mTexProgramDeint!!
        } else {
            // 硬件纹理使用 EXT 系列的 program
            program = if (scene.texture.hardTexture) {
                if (scene.greenFilter != null) {
                    mGreenProgramExt!!
                } else {
                    if (scene.beautyFilter != null) {
                        mBeautyProgramExt!!
                    } else {
                        mTexProgram!!
                    }
                }
            } else {
                if (scene.greenFilter != null) {
                    mGreenProgram2d!!
                } else {
                    mTexProgram2d!!
                }
            }
            // Chroma-key settings go onto whichever program was chosen. The spill value is only
            // sent when it is positive.
            if (scene.greenFilter != null) {
                program.setKeyColorSmoothness(scene.greenFilter!!.smooth)
                program.setKeyColorSimilarity(scene.greenFilter!!.similarity)
                program.setChromaKey(scene.greenFilter!!.mask)
                if(scene.greenFilter!!.spill > 0 ){
                    program.setChromaSpill(scene.greenFilter!!.spill)
                    L.d("SceneRenderUtils-SPILL","spill" + scene.greenFilter!!.spill)
                }

            }
            // Beauty settings are applied whenever beautyFilter is set, even when the chosen
            // program is a green-screen or 2D one. The pixel size is 2/width, so a 1280-wide
            // texture gives 0.0015625.
            if (scene.beautyFilter != null) {
                program.setBeautyParam(scene.beautyFilter!!.beauty)
                program.setPixelSize(floatArrayOf(2f/scene.texture.width,2f/scene.texture.height))
            }
        }
        // Border and blending are set on every path, including the deinterlacing one.
        program.setBorder(scene.border);
        program.setUseBlending(scene.useBlending);
        draw(sprite, program, projection)
    }

    private fun draw(rect: Sprite2d, program: Texture2dProgram, projection: FloatArray) {
        rect.draw(program, projection)
    }

    /**
     * Relies on drawStreamScene having filled rect first, and returns without drawing if any
     * texture or rect size is zero. The texture fills the rect in crop mode: 1000x1414 into
     * 800x600 has 0.707 < 1.333, so w = 800 and h = 1414*800/1000 = 1131.2.
     */
    private fun drawPdf(scene: RendererScene.RendererTexture, projection: FloatArray) {
        mFullScreen?.setProgram(mTexProgram)
        val textureW = scene.texture.width
        val textureH = scene.texture.height
        val sceneW = scene.rect!!.w.toInt()
        val sceneH = scene.rect!!.h.toInt()

        if (textureW == 0 || textureH == 0 || sceneW == 0 || sceneH == 0) {
            return
        }
        val wh = computeItemSceleWidthAndHeifght(textureW, textureH, sceneW, sceneH)
        var w = wh[0]
        var h = wh[1]
        glMatrixUtil.setPosition(scene.rect!!.cx, scene.rect!!.cy)
        // Half of each size is passed as the scale.
        glMatrixUtil.setScale(w / 2, h / 2)
        val texMatrix = glMatrixUtil.generateMVPMatrix(projection)
        // The MVP is flipped in y and flattened in z. It is then passed in drawFrame's
        // texture-matrix slot, with identity as the other matrix.
        Matrix.scaleM(texMatrix, 0, 1f, -1f, 0f)
        mFullScreen?.drawFrame(scene.texture.texture, texMatrix, GlUtil.IDENTITY_MATRIX)
    }

    //叠加图绘制，绘制期间开启混合
    fun drawOverlay(overlay: RendererScene.Overlay, matrix: FloatArray) {
        // Blending is on for mTexProgram2d only for this call and is switched off afterwards, so
        // later draws with that program do not blend.
        mTexProgram2d?.setUseBlending(true)
        drawOverlayInternal(overlay, matrix)
        mTexProgram2d?.setUseBlending(false)
    }

    /**
     * The overlay texture must be non-null, and the rotation is negated before it is applied. Both
     * flips are cleared because mainRect is shared.
     */
    private fun drawOverlayInternal(image: RendererScene.Overlay, matrix: FloatArray) {
        mainRect.setHorizontalFlip(false)
        mainRect.setVerticalFlip(false)
        mainRect.setTexture(image.texture!!.texture)
        mainRect.setPosition(image.cx, image.cy)
        mainRect.setScale(image.w, image.h)
        mainRect.setRotation(-image.rotation)
        mainRect.draw(mTexProgram2d!!, matrix)
    }

    //画一个透明的点
    fun drawPoint(projection: FloatArray) {
        // All four colour components are zero, so the point is fully transparent. It is drawn at
        // (0.5, 0.5) in projection units.
        point2d.setColor(0f, 0f, 0f, 0f)
        point2d.setPosition(0.5f,0.5f)
        point2d.draw(mFlatShadedProgram!!,projection)
    }

}
