/*
 * A row container plus its RecyclerView touch listener. onMeasure and onLayout place the first
 * child at full row width and the other children side by side to its right, off-screen. Opening
 * means scrolling the row's content by the total menu width. OnSwipeItemTouchListener tracks the
 * touched and opened rows across gestures, drives scrollTo during a drag, and settles each row
 * open or closed on release.
 */
package tv.ralrorix.assistant.widget.recycleView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A list row whose first child is its content and whose other children are a menu laid out to the
 * right of it; swiping the row left (through {@link OnSwipeItemTouchListener}) scrolls the menu in.
 */
public class SwipeItemLayout extends ViewGroup {

    public SwipeItemLayout(Context context) {
        this(context, null);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first child is the content; the row's height is its height.
        View main = getChildAt(0);
        measureChild(main, widthMeasureSpec, heightMeasureSpec);
        // The row takes the full width offered, or the content's own width when unconstrained.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? main.getMeasuredWidth() : MeasureSpec.getSize(widthMeasureSpec);
        int height = main.getMeasuredHeight();
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            // Each menu measures its width from its own layout params with no parent limit, so
            // wrap_content takes its natural width. Its height is forced to the row's height.
            menu.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, menu.getLayoutParams().width),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        // The content is re-measured to exactly the row width, so the menus start past the right
        // edge.
        main.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children sit one after another from x = 0. With a 400 px row and two 80 px menus, the
        // menus span 400 to 560.
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    /** The width of the menu: how far the row scrolls when open. */
    public int getMenuWidth() {
        int width = 0;
        // Sums the measured widths, so it is 0 before the first measure.
        for (int i = 1; i < getChildCount(); i++) width += getChildAt(i).getMeasuredWidth();
        return width;
    }

    public boolean isOpen() {
        // Any positive scroll counts as open, including a partly dragged row.
        return getScrollX() > 0;
    }

    public void open() {
        scrollTo(getMenuWidth(), 0);
    }

    public void close() {
        scrollTo(0, 0);
    }

    /**
     * Swipes the rows of a RecyclerView: a horizontal drag scrolls the touched row, which settles
     * open or closed when let go; touching the list while a row is open closes that row.
     */
    public static class OnSwipeItemTouchListener implements RecyclerView.OnItemTouchListener {
        private final int touchSlop;
        private SwipeItemLayout touched;
        private SwipeItemLayout opened;
        private float downX, downY;
        private int downScroll;
        private boolean dragging;

        public OnSwipeItemTouchListener(Context context) {
            // Falls back to 8 px when no context is given.
            touchSlop = context == null ? 8 : ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    View child = rv.findChildViewUnder(e.getX(), e.getY());
                    touched = child instanceof SwipeItemLayout ? (SwipeItemLayout) child : null;
                    downX = e.getX();
                    downY = e.getY();
                    // Remembers the row's scroll at touch-down so a drag on an open row continues
                    // from its offset.
                    downScroll = touched == null ? 0 : touched.getScrollX();
                    dragging = false;
                    // Touching any other spot while a row is open closes that row and claims the
                    // gesture, so the tap does nothing else. On a tap on the open row's content,
                    // the return below this block claims it instead.
                    if (opened != null && opened != touched) {
                        opened.close();
                        opened = null;
                        return true;
                    }
                    // a tap on the open row's content closes it; its menu stays tappable
                    return touched != null && touched.isOpen() && e.getX() < rv.getWidth() - touched.getMenuWidth();
                // A tap on the open row's menu is not claimed, so the menu's buttons still get it.
                case MotionEvent.ACTION_MOVE:
                    float dx = Math.abs(e.getX() - downX), dy = Math.abs(e.getY() - downY);
                    // The drag must be past the slop and more horizontal than vertical. Vertical
                    // moves are left to the list's scrolling.
                    if (touched != null && dx > touchSlop && dx > dy) {
                        dragging = true;
                        // Stops ancestors of the RecyclerView from taking the horizontal drag.
                        rv.getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    }
                    return false;
                default:
                    return false;
            }
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            if (touched == null) return;
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    if (dragging) {
                        // The finger moving left scrolls the content further left. For example,
                        // downScroll 0, downX 300 and x 220 gives 80, clamped to 0 through the
                        // menu width.
                        int scroll = (int) (downScroll + downX - e.getX());
                        touched.scrollTo(Math.max(0, Math.min(touched.getMenuWidth(), scroll)), 0);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The row settles by halves. With a 200 px menu, a scroll of 120 > 100 opens
                    // it, while 90 closes it. A claimed tap without a drag always closes the row.
                    if (dragging && touched.getScrollX() > touched.getMenuWidth() / 2) {
                        touched.open();
                        opened = touched;
                    } else {
                        touched.close();
                        if (opened == touched) opened = null;
                    }
                    dragging = false;
                    break;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
