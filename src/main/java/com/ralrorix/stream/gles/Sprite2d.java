package com.ralrorix.stream.gles;

import android.opengl.Matrix;

/**
 * A drawable placed in the scene: position and size in surface pixels, rotation, flips, and the
 * texture or flat colour it is drawn with.
 */
public class Sprite2d {
    private final Drawable2d mDrawable;
    private final float[] mColor = {1f, 1f, 1f, 1f};
    private int mTextureId = -1;
    // degrees, counter-clockwise as GL's y axis points up
    private float mAngle;
    private float mScaleX = 1f;
    private float mScaleY = 1f;
    private float mPosX;
    private float mPosY;
    private boolean mHorizontalFlip;
    private boolean mVerticalFlip;

    private final float[] mModelViewMatrix = new float[16];
    private final float[] mTexMatrix = new float[16];
    private final float[] mScratchMatrix = new float[16];

    public Sprite2d(Drawable2d drawable) {
        mDrawable = drawable;
    }

    /**
     * Position of the centre, in surface pixels.
     */
    public void setPosition(float posX, float posY) {
        mPosX = posX;
        mPosY = posY;
    }

    /**
     * Size in surface pixels (the prefab rectangle is one unit wide).
     */
    public void setScale(float scaleX, float scaleY) {
        mScaleX = scaleX;
        mScaleY = scaleY;
    }

    /**
     * Rotation in GL's frame: degrees counter-clockwise.
     */
    public void setRotation(float angle) {
        mAngle = angle % 360f;
    }

    /**
     * Rotation as the view sets it: degrees clockwise on screen.
     */
    public void setSpritetRotation(float angle) {
        setRotation(-angle);
    }

    public void setHorizontalFlip(boolean flip) {
        mHorizontalFlip = flip;
    }

    public void setVerticalFlip(boolean flip) {
        mVerticalFlip = flip;
    }

    public void setColor(float red, float green, float blue, float alpha) {
        mColor[0] = red;
        mColor[1] = green;
        mColor[2] = blue;
        mColor[3] = alpha;
    }

    public void setTexture(int textureId) {
        mTextureId = textureId;
    }

    private float[] getModelViewMatrix() {
        float[] m = mModelViewMatrix;
        Matrix.setIdentityM(m, 0);
        Matrix.translateM(m, 0, mPosX, mPosY, 0f);
        if (mAngle != 0f) {
            Matrix.rotateM(m, 0, mAngle, 0f, 0f, 1f);
        }
        Matrix.scaleM(m, 0, mScaleX, mScaleY, 1f);
        return m;
    }

    // flips mirror the texture about its centre
    private float[] getTexMatrix() {
        float[] m = mTexMatrix;
        Matrix.setIdentityM(m, 0);
        if (mHorizontalFlip || mVerticalFlip) {
            Matrix.translateM(m, 0, 0.5f, 0.5f, 0f);
            Matrix.scaleM(m, 0, mHorizontalFlip ? -1f : 1f, mVerticalFlip ? -1f : 1f, 1f);
            Matrix.translateM(m, 0, -0.5f, -0.5f, 0f);
        }
        return m;
    }

    public void draw(FlatShadedProgram program, float[] projectionMatrix) {
        Matrix.multiplyMM(mScratchMatrix, 0, projectionMatrix, 0, getModelViewMatrix(), 0);
        program.draw(mScratchMatrix, mColor, mDrawable.getVertexArray(), 0,
                mDrawable.getVertexCount(), mDrawable.getCoordsPerVertex(), mDrawable.getVertexStride());
    }

    public void draw(Texture2dProgram program, float[] projectionMatrix) {
        Matrix.multiplyMM(mScratchMatrix, 0, projectionMatrix, 0, getModelViewMatrix(), 0);
        program.draw(mScratchMatrix, mDrawable.getVertexArray(), 0,
                mDrawable.getVertexCount(), mDrawable.getCoordsPerVertex(),
                mDrawable.getVertexStride(), getTexMatrix(), mDrawable.getTexCoordArray(),
                mTextureId, mDrawable.getTexCoordStride());
    }
}
