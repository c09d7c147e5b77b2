/*
 * Converts an NV21 frame, held in one 2D texture, to RGB through dedicated shaders; initAttrs maps
 * quad corners onto the Y and VU regions, and updateShaderPixelSize supplies corner positions in
 * pixels.
 */
package com.ralrorix.stream.gles.program

import android.opengl.GLES20
import com.ralrorix.stream.gles.BaseTexture2dProgram
import com.ralrorix.stream.gles.Drawable2d
import com.ralrorix.stream.gles.GlUtil
import com.ralrorix.stream.gles.ShaderScript
import java.nio.FloatBuffer

/**
 * 只支持 NV21 的 YUV 转 RGB
 */
class YuvToTextureProgram : BaseTexture2dProgram(
    GLES20.GL_TEXTURE_2D,
    ShaderScript.VERTEX_SHADER_NV21TORGBA,
    ShaderScript.FRAGMENT_SHADER_NV21TORGBA
) {

    /**
     * Y rows fill the top two thirds, since NV21 stores height Y rows then height/2 VU rows.
     */
    private var yCoords: FloatBuffer =
        GlUtil.createFloatBuffer(floatArrayOf(0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 2.0f / 3.0f, 1.0f, 2.0f / 3.0f))
    /**
     * The same corners mapped onto the final third, holding interleaved VU rows.
     */
    private var uvCoords: FloatBuffer =
        GlUtil.createFloatBuffer(floatArrayOf(0.0f, 2.0f / 3.0f, 1.0f, 2.0f / 3.0f, 0.0f, 1.0f, 1.0f, 1.0f))

    override fun initAttrs() {
        setAttributeValues("a_y_texcoord", yCoords, Drawable2d.SIZEOF_FLOAT * 2, 2);
        setAttributeValues("a_vu_texcoord", uvCoords, Drawable2d.SIZEOF_FLOAT * 2, 2);
        updateTargetCoordAttribute(GlUtil.createFloatBuffer(Drawable2d.FULL_RECTANGLE_COORDS), Drawable2d.SIZEOF_FLOAT * 2, 2)
    }

    /**
     * For example, 640x480 puts (640,480) at the far corner, interpolated per fragment.
     */
    fun updateShaderPixelSize(width: Float, height: Float) {
        //建立顶点数据
        var pixelCoords =
            GlUtil.createFloatBuffer(floatArrayOf(0.0f, 0.0f, width, 0.0f, 0.0f, height, width, height))
        setAttributeValues("a_pixcoord", pixelCoords, Drawable2d.SIZEOF_FLOAT * 2, 2);

    }
}
