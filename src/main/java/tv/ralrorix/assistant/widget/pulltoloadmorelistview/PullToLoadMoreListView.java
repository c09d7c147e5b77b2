/*
 * A vertical LinearLayout holding a zero-height RefreshHeader above a ListView.
 * onInterceptTouchEvent takes over a downward drag only while the list is at its top. onTouchEvent
 * then grows the header with the pull and, on release, either collapses it or locks it open and
 * calls the listener. mRefreshing blocks further pulls until onRefreshComplete.
 */
package tv.ralrorix.assistant.widget.pulltoloadmorelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;

import tv.ralrorix.lib.widget.pulltoloadmorelistview.RefreshHeader;

/**
 * A ListView under a RefreshHeader. Pulling down while the list shows its first row opens the
 * header; released beyond the header's height it stays open and onPullDownLoadMore is called until
 * onRefreshComplete closes it.
 */
public class PullToLoadMoreListView extends LinearLayout {

    public interface OnRefreshListener {
        void onPullDownLoadMore();
    }

    private final RefreshHeader mHeader;
    private final ListView mListView;
    private final int mTouchSlop;
    private OnRefreshListener mListener;
    private float mDownY;
    private boolean mRefreshing;

    public PullToLoadMoreListView(Context context) {
        this(context, null);
    }

    public PullToLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The platform's minimum move distance, so small jitters don't start a pull.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = new RefreshHeader(context);
        // Height 0 keeps the header hidden until a pull grows it.
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mListView = new ListView(context);
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ListView getListView() {
        return mListView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * Clearing mRefreshing re-enables pulls; the header collapses to 0.
     */
    public void onRefreshComplete() {
        mRefreshing = false;
        mHeader.updateRefreshStatus(3);
        setHeaderHeight(0);
    }

    /**
     * An empty list counts as at the top. Otherwise the first row must be fully visible below the
     * padding.
     */
    private boolean isListAtTop() {
        return mListView.getChildCount() == 0
                || (mListView.getFirstVisiblePosition() == 0 && mListView.getChildAt(0).getTop() >= mListView.getPaddingTop());
    }

    private void setHeaderHeight(int height) {
        mHeader.getLayoutParams().height = height;
        mHeader.requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // DOWN is recorded here because after interception onTouchEvent gets no DOWN of its own;
        // the list consumed it.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        }
        // Intercepts only a downward move past the slop, and never while refreshing.
        return !mRefreshing && ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && ev.getY() - mDownY > mTouchSlop && isListAtTop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mRefreshing) return false;
        // The header follows half the pull, up to one and a half of its own height.
        int pulled = (int) Math.min((ev.getY() - mDownY) / 2, mHeader.getHeaderHeight() * 1.5f);
        // pulled, from the line above, is computed for every action. Only MOVE and UP use it.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                setHeaderHeight(Math.max(pulled, 0));
                return true;
            case MotionEvent.ACTION_UP:
                // Example with a 100 px header: a 300 px drag gives min(150, 150) = 150 ≥ 100, so
                // it refreshes. A 160 px drag gives 80 and collapses.
                if (pulled >= mHeader.getHeaderHeight()) {
                    mRefreshing = true;
                    // Snaps to exactly the header height, whatever the overshoot.
                    setHeaderHeight((int) mHeader.getHeaderHeight());
                    mHeader.updateRefreshStatus(2);
                    if (mListener != null) mListener.onPullDownLoadMore();
                } else {
                    setHeaderHeight(0);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                setHeaderHeight(0);
                return true;
        }
        // Actions not handled above fall through to LinearLayout.
        return super.onTouchEvent(ev);
    }
}
