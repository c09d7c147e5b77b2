package com.ralrorix.stream.gles;

import android.opengl.Matrix;

/**
 * Builds a model/view/projection matrix from a position and a scale, for quads drawn without a
 * {@link Sprite2d}.
 */
public class GLMatrixUtil {
    private float mPosX;
    private float mPosY;
    private float mScaleX = 1f;
    private float mScaleY = 1f;
    private final float[] mModelViewMatrix = new float[16];

    public void setPosition(float x, float y) {
        mPosX = x;
        mPosY = y;
    }

    /**
     * Scale applied to the drawable's vertices (half extents for the -1..1 full rectangle).
     */
    public void setScale(float scaleX, float scaleY) {
        mScaleX = scaleX;
        mScaleY = scaleY;
    }

    /**
     * projection x translate(position) x scale, as a new matrix.
     */
    public float[] generateMVPMatrix(float[] projectionMatrix) {
        Matrix.setIdentityM(mModelViewMatrix, 0);
        Matrix.translateM(mModelViewMatrix, 0, mPosX, mPosY, 0f);
        Matrix.scaleM(mModelViewMatrix, 0, mScaleX, mScaleY, 1f);
        float[] mvp = new float[16];
        Matrix.multiplyMM(mvp, 0, projectionMatrix, 0, mModelViewMatrix, 0);
        return mvp;
    }
}
