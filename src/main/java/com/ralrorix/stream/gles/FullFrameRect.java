package com.ralrorix.stream.gles;

/**
 * A quad that fills the viewport, drawn with a {@link Texture2dProgram} that can be swapped.
 */
public class FullFrameRect {
    private Drawable2d mRectDrawable = new Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE, 0);
    private Texture2dProgram mProgram;

    /**
     * The program is borrowed: {@link #release(boolean)} only deletes it when asked to.
     */
    public FullFrameRect(Texture2dProgram program) {
        mProgram = program;
    }

    public void release(boolean doEglCleanup) {
        if (mProgram != null) {
            if (doEglCleanup) {
                mProgram.release();
            }
            mProgram = null;
        }
    }

    public void setProgram(Texture2dProgram program) {
        mProgram = program;
    }

    /**
     * Replaces the quad, e.g. with a rotated FULL_RECTANGLE.
     */
    public void setMRectDrawable(Drawable2d drawable) {
        mRectDrawable = drawable;
    }

    public void drawFrame(int textureId, float[] mvpMatrix) {
        drawFrame(textureId, mvpMatrix, GlUtil.IDENTITY_MATRIX);
    }

    /**
     * @param mvpMatrix places the quad (a flip or scale here turns the picture on the surface)
     * @param texMatrix applied to the texture coordinates
     */
    public void drawFrame(int textureId, float[] mvpMatrix, float[] texMatrix) {
        mProgram.draw(mvpMatrix, mRectDrawable.getVertexArray(), 0,
                mRectDrawable.getVertexCount(), mRectDrawable.getCoordsPerVertex(),
                mRectDrawable.getVertexStride(), texMatrix, mRectDrawable.getTexCoordArray(),
                textureId, mRectDrawable.getTexCoordStride());
    }
}
