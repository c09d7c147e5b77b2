/*
 * Draws triangle strips in one uniform colour. The constructor links the shaders and looks up the
 * three locations once; each draw call binds the program, uploads matrix and colour, points
 * aPosition at the caller's buffer and unbinds afterwards. The creating context must be current
 * for every call, release included.
 */
package com.ralrorix.stream.gles;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Draws geometry in one flat colour.
 */
public class FlatShadedProgram {

    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * aPosition;\n" +
            "}\n";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "uniform vec4 uColor;\n" +
            "void main() {\n" +
            "    gl_FragColor = uColor;\n" +
            "}\n";

    private int mProgramHandle;
    private final int muColorLoc;
    private final int muMVPMatrixLoc;
    private final int maPositionLoc;

    public FlatShadedProgram() {
        mProgramHandle = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        // createProgram returns 0 on a compile or link failure, so a bad shader fails here and not
        // at draw time.
        if (mProgramHandle == 0) {
            throw new RuntimeException("Unable to create program");
        }
        maPositionLoc = GLES20.glGetAttribLocation(mProgramHandle, "aPosition");
        // checkLocation throws on -1, which GL returns when the shader has no active input of that
        // name.
        GlUtil.checkLocation(maPositionLoc, "aPosition");
        muMVPMatrixLoc = GLES20.glGetUniformLocation(mProgramHandle, "uMVPMatrix");
        GlUtil.checkLocation(muMVPMatrixLoc, "uMVPMatrix");
        muColorLoc = GLES20.glGetUniformLocation(mProgramHandle, "uColor");
        GlUtil.checkLocation(muColorLoc, "uColor");
    }

    public void release() {
        GLES20.glDeleteProgram(mProgramHandle);
        mProgramHandle = -1;
    }

    public void draw(float[] mvpMatrix, float[] color, FloatBuffer vertexBuffer,
                     int firstVertex, int vertexCount, int coordsPerVertex, int vertexStride) {
        // Throws on an error left by earlier GL calls, so it isn't blamed on this draw.
        GlUtil.checkGlError("draw start");
        GLES20.glUseProgram(mProgramHandle);
        GLES20.glUniformMatrix4fv(muMVPMatrixLoc, 1, false, mvpMatrix, 0);
        GLES20.glUniform4fv(muColorLoc, 1, color, 0);
        GLES20.glEnableVertexAttribArray(maPositionLoc);
        // Stride is in bytes; e.g. 2 floats per vertex, tightly packed, is 8.
        GLES20.glVertexAttribPointer(maPositionLoc, coordsPerVertex, GLES20.GL_FLOAT, false, vertexStride, vertexBuffer);
        // In a strip, 4 vertices make the 2 triangles of a quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, firstVertex, vertexCount);
        GlUtil.checkGlError("glDrawArrays");
        // Disabling and unbinding leave no state behind for the next program.
        GLES20.glDisableVertexAttribArray(maPositionLoc);
        GLES20.glUseProgram(0);
    }
}
