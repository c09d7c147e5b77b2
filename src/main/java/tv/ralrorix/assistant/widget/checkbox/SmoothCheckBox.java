/*
 * A Checkable view drawn entirely in onDraw. A click goes through toggle to setChecked, which is
 * the one place state changes. setChecked redraws and tells the listener, and onDraw picks fill,
 * colour and tick from the checked flag.
 */
package tv.ralrorix.assistant.widget.checkbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * A round check box: a tap toggles it; checked draws a filled circle with a white tick, unchecked
 * a grey ring. The listener hears every change of state.
 */
public class SmoothCheckBox extends View implements Checkable {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tick = new Path();
    private boolean checked;
    private OnCheckedChangeListener listener;

    public SmoothCheckBox(Context context) {
        this(context, null);
    }

    /**
     * Every click toggles, so callers needn't wire their own click handling.
     */
    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener l) {
        listener = l;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the same state returns early: no redraw and no listener call. A listener that
        // calls setChecked with the value it was given therefore doesn't recurse.
        if (this.checked == checked) return;
        this.checked = checked;
        invalidate();
        // The listener runs after the new state is stored, so isChecked() inside it already
        // returns the new value.
        if (listener != null) listener.onCheckedChanged(this, checked);
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is inset 2 px so the 3 px ring stroke, half of which falls outside the
        // circle, isn't clipped at the view's edge.
        float w = getWidth(), h = getHeight(), r = Math.min(w, h) / 2f - 2f;
        paint.setStyle(checked ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setStrokeWidth(3f);
        paint.setColor(checked ? Color.parseColor("#FF0088FF") : Color.GRAY);
        canvas.drawCircle(w / 2f, h / 2f, r, paint);
        // Tick points scale with the radius. For example, with w = h = 40 and r = 18, the path
        // runs (11, 20) → (17.75, 26) → (29, 14).
        if (checked) {
            // The Path is reused on every draw, so it is reset before rebuilding.
            tick.reset();
            tick.moveTo(w / 2f - r / 2f, h / 2f);
            tick.lineTo(w / 2f - r / 8f, h / 2f + r / 3f);
            tick.lineTo(w / 2f + r / 2f, h / 2f - r / 3f);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            canvas.drawPath(tick, paint);
        }
    }
}
