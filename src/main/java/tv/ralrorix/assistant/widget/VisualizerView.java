package tv.ralrorix.assistant.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Volume meter: a bar from the bottom whose height follows the last level received (0 to 50 fills
 * it), green up to half, then yellow, then red.
 */
public class VisualizerView extends View {

    private static final int MAX_LEVEL = 50;
    private final Paint mPaint = new Paint();
    private int mLevel;

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void receive(int level) {
        mLevel = Math.max(0, Math.min(level, MAX_LEVEL));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setColor(mLevel < MAX_LEVEL / 2 ? Color.GREEN : mLevel < MAX_LEVEL * 4 / 5 ? Color.YELLOW : Color.RED);
        canvas.drawRect(0, getHeight() - getHeight() * mLevel / (float) MAX_LEVEL, getWidth(), getHeight(), mPaint);
    }
}
