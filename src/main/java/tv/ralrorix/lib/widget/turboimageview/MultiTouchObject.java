package tv.ralrorix.lib.widget.turboimageview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import java.io.Serializable;

/**
 * An object on a multi-touch canvas: its centre, scale and angle, and the unrotated box they give.
 */
public abstract class MultiTouchObject implements Serializable {
    protected boolean firstLoad = true;
    protected transient Paint borderPaint = new Paint();
    protected int borderColor = Color.WHITE;
    protected int objectType;
    protected boolean isLatestSelected;
    protected boolean flippedHorizontally;

    protected int width, height;
    protected int displayWidth, displayHeight;
    protected float startMidX, startMidY;
    protected float centerX, centerY, scaleX, scaleY, angle;
    /** The scale standard of the stream the object was placed for. */
    protected float standard;
    protected float minX, maxX, minY, maxY;

    public MultiTouchObject(Resources res) {
        init(res);
    }

    protected void init(Resources res) {
        DisplayMetrics metrics = res.getDisplayMetrics();
        displayWidth = metrics.widthPixels;
        displayHeight = metrics.heightPixels;
    }

    public abstract void init(Context context, float initMidX, float initMidY);

    public abstract void draw(Canvas canvas);

    public abstract void unload();

    /**
     * Places the object; with updateBounds the box is recomputed from the size and the scale.
     */
    protected void setPos(float centerX, float centerY, float scaleX, float scaleY, float angle, float standard, boolean updateBounds) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.angle = angle;
        this.standard = standard;
        if (updateBounds) {
            float halfWidth = width * scaleX / 2, halfHeight = height * scaleY / 2;
            minX = centerX - halfWidth;
            maxX = centerX + halfWidth;
            minY = centerY - halfHeight;
            maxY = centerY + halfHeight;
        }
    }
}
