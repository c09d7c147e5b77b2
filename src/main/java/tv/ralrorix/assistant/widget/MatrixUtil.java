/*
 * Reads a Matrix's nine values and derives translation, per-axis scale and rotation into fields,
 * so callers read them after decomposeTSR. Skew is not represented separately.
 */
package tv.ralrorix.assistant.widget;

import android.graphics.Matrix;

/**
 * Splits a translate-scale-rotate matrix into its parts: x' = translate + rotate(scale * x).
 */
public class MatrixUtil {

    /**
     * One buffer reused by every decomposeTSR call.
     */
    private final float[] values = new float[9];
    public float scaleX = 1f;
    public float scaleY = 1f;
    public float translateX;
    public float translateY;
    private float rotation;

    public void decomposeTSR(Matrix matrix) {
        matrix.getValues(values);
        translateX = values[Matrix.MTRANS_X];
        translateY = values[Matrix.MTRANS_Y];
        // Each scale is the length of a matrix column. For example, a 90° rotation with scale 2
        // has MSCALE_X 0 and MSKEW_Y 2, giving scaleX = 2 and rotation = atan2(2, 0) = π/2.
        scaleX = (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
        scaleY = (float) Math.hypot(values[Matrix.MSKEW_X], values[Matrix.MSCALE_Y]);
        rotation = (float) Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]);
    }

    /** In radians. */
    public float getRotation() {
        return rotation;
    }

    public float getRotationDeg() {
        return (float) Math.toDegrees(rotation);
    }

    @Override
    public String toString() {
        return "T(" + translateX + ", " + translateY + ") S(" + scaleX + ", " + scaleY + ") R(" + getRotationDeg() + ")";
    }
}
