/*
 * Wraps a drawable, built from a resource id, a bitmap or a given drawable, as a multi-touch
 * object that can be placed, scaled, rotated and mirrored on a canvas. Each constructor sets up a
 * dashed border paint. init then reads the drawable's intrinsic size and positions the object
 * through setPos. draw renders it about the center of its bounds and outlines it when it is the
 * latest selection.
 */
package tv.ralrorix.lib.widget.turboimageview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.blankj.utilcode.util.LogUtils;

import tv.ralrorix.lib.common.Constants;

public class ImageObject extends MultiTouchObject {
    private transient Drawable drawable;
    /**
     * Stays null when built from a resource id or a drawable, so getBitmap returns null in those
     * cases.
     */
    private Bitmap bitmap;
    private static final double INITIAL_SCALE_FACTOR = 0.15;
    private float scaleFactor;

    public float mStandard = Constants.INSTANCE.getSCALESTANDARD_540();
    public ImageObject(int id, Resources res) {
        super(res);
        drawable = res.getDrawable(id);
        initPaint();
    }

    public ImageObject(Bitmap bitmap, Resources res) {
        super(res);
        drawable = new BitmapDrawable(res, bitmap);
        this.bitmap = bitmap;
        initPaint();
    }

    public ImageObject(Bitmap bitmap, Resources res, int type) {
        super(res);
        drawable = new BitmapDrawable(res, bitmap);
        this.bitmap = bitmap;
        this.objectType = type;
        initPaint();
    }

    public ImageObject(Drawable drawable, Resources res) {
        super(res);
        this.drawable = drawable;
        initPaint();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void initPaint() {
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(3.0f);
        // Dashes are 10 px drawn and 20 px skipped, starting at phase 0.
        borderPaint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));
    }

    private void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // Center of the current bounds, used as the pivot for both mirroring and rotation.
        float cX = (maxX + minX) / 2;
        float cY = (maxY + minY) / 2;
        drawable.setBounds((int) minX, (int) minY, (int) maxX, (int) maxY);
        if (flippedHorizontally) {
            canvas.scale(-1f, 1f, cX, cY);
        }

        canvas.translate(cX, cY);
        if (flippedHorizontally) {
            // The stored angle is in radians and is converted to degrees for Canvas.rotate. It is
            // negated when mirrored because rotating inside a mirrored canvas turns the opposite
            // way on screen.
            canvas.rotate(-angle * 180 / 3.1415926535f);
        } else {
            canvas.rotate(angle * 180 / 3.1415926535f);
        }
        canvas.translate(-cX, -cY);

        drawable.draw(canvas);
        if (isLatestSelected) {
            // Drawn before restore, so the border turns and mirrors with the image.
            canvas.drawRect((int) minX, (int) minY, (int) maxX, (int) maxY, borderPaint);
        }
        canvas.restore();
    }

    @Override
    public void unload() {
        drawable = null;
    }

    @Override
    public void init(Context context, float initMidX, float initMidY) {
        init(context.getResources());
        startMidX = initMidX;
        startMidY = initMidY;
        float cX, cY, sX, sY, scale, ang;
        width = drawable.getIntrinsicWidth();
        height = drawable.getIntrinsicHeight();
        // On the first call the object is centered on the given midpoint with no rotation. Later
        // calls keep the existing center, scale and angle.
        if (firstLoad) {
            LogUtils.d(initMidX);
            LogUtils.d(initMidY);
            cX = initMidX;
            cY = initMidY;
            // For example, a 1080x1920 display and a 500x400 drawable give 0.15 × 1920 / 500 =
            // 0.576.
            scale = (float) (INITIAL_SCALE_FACTOR * ((float) Math.max(displayWidth, displayHeight) / (float) Math.max(width, height)));
            // Multiplying by mStandard / scale makes the result equal mStandard, so the first-load
            // scale is mStandard whatever the drawable's size.
            scale = scale * (mStandard / scale);
            setScaleFactor(scale);
            sX = sY = scale;
            ang = 0;
            firstLoad = false;
        } else {
            setScaleFactor((float) (INITIAL_SCALE_FACTOR * ((float) Math.max(displayWidth, displayHeight) / (float) Math.max(width, height))));
            cX = centerX;
            cY = centerY;
            sX = scaleX;
            sY = scaleY;
            ang = angle;
        }
        setPos(cX, cY, sX, sY, ang, mStandard, true);
    }
}
