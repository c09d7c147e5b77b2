/*
 * Configures the shared textured-quad program for ordinary GL_TEXTURE_2D sources with the standard
 * 2D fragment shader.
 */
package com.ralrorix.stream.gles.program

import android.opengl.GLES20
import com.ralrorix.stream.gles.BaseTexture2dProgram
import com.ralrorix.stream.gles.ShaderScript

class Texture2dProgram : BaseTexture2dProgram(
    GLES20.GL_TEXTURE_2D,
    ShaderScript.VERTEX_SHADER,
    ShaderScript.FRAGMENT_SHADER_2D
)
