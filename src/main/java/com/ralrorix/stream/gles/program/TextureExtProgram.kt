/*
 * Configures the shared textured-quad program for GL_TEXTURE_EXTERNAL_OES sources, using the
 * external-texture fragment shader.
 */
package com.ralrorix.stream.gles.program

import android.opengl.GLES11Ext
import com.ralrorix.stream.gles.BaseTexture2dProgram
import com.ralrorix.stream.gles.ShaderScript

class TextureExtProgram : BaseTexture2dProgram(
    GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
    ShaderScript.VERTEX_SHADER,
    ShaderScript.FRAGMENT_SHADER_EXT
)
