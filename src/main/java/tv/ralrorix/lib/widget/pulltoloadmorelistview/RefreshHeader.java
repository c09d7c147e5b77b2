/*
 * A horizontal header row for a pull-to-refresh list, holding one 25-by-25 animated image pinned
 * to its bottom edge and hidden at first. Construction builds the layout and two 200 ms rotation
 * animations. Callers then show or hide the whole header with headerVisibility, and drive the
 * image with updateRefreshStatus: status 2 shows it and passes true to its animator, and status 3
 * hides it and passes false.
 */
package tv.ralrorix.lib.widget.pulltoloadmorelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;

import tv.ralrorix.lib.R;
import tv.ralrorix.lib.utils.DensityUtil;
import tv.ralrorix.lib.widget.AnimatorImageView;

public class RefreshHeader extends LinearLayout {

    /**
     * Set in init from DensityUtil.dip2px(context, 50), and also used there to derive the image's
     * bottom margin.
     */
    private float mHeaderHeight = 0;
    /**
     * Holds the last value given to updateRefreshStatus, including values other than 2 and 3.
     */
    private int mStatus = 0;
    private Animation mRotateUpAnim;
    private Animation mRotateDownAnim;
    private static final int ROTATE_ANIM_DURATION = 200;
    private AnimatorImageView mAnimatorImageView;

    public float getHeaderHeight() {
        return mHeaderHeight;
    }

    public RefreshHeader(Context context) {
        this(context, null);
    }

    public RefreshHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors chain here, so init runs once for every construction path.
     */
    public RefreshHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    //初始化header
    private void init(Context context, AttributeSet attrs, int defStyle) {
        mHeaderHeight = DensityUtil.dip2px(context, 50);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setLayoutParams(params);
        setBackgroundColor(getResources().getColor(R.color.transparent));
        mAnimatorImageView = new AnimatorImageView(context);
        mAnimatorImageView.setImageDrawable(getResources().getDrawable(R.drawable.anim_show));
        LayoutParams animLayout = new LayoutParams(DensityUtil.dip2px(context, 25), DensityUtil.dip2px(context, 25));
        animLayout.gravity = (Gravity.BOTTOM);
        // The margin is the header height divided by 7.5, so a 150 px header gives a 20 px margin.
        animLayout.bottomMargin = ((int) (mHeaderHeight / 7.5));
        addView(mAnimatorImageView, animLayout);
        // The image stays gone until updateRefreshStatus(2) makes it visible.
        mAnimatorImageView.setVisibility(GONE);
        // Rotates about the view's own center, and setFillAfter keeps the final angle once the
        // animation ends.
        mRotateUpAnim = new RotateAnimation(0.0F, -180.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
        mRotateUpAnim.setFillAfter(true);
        mRotateDownAnim = new RotateAnimation(-180.0F, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
        mRotateDownAnim.setFillAfter(true);
    }

    public void headerVisibility(boolean show) {
        if (show) {
            this.setVisibility(View.VISIBLE);
        } else {
            this.setVisibility(View.GONE);
        }
    }

    // status 2: refreshing, status 3: done
    public void updateRefreshStatus(int status) {
        // Any other status leaves the image as it is, but it is still stored in mStatus.
        if (status == 2) {
            mAnimatorImageView.setVisibility(View.VISIBLE);
            mAnimatorImageView.animator(true);
        }
        if (status == 3) {
            mAnimatorImageView.setVisibility(View.GONE);
            mAnimatorImageView.animator(false);
        }
        this.mStatus = status;
    }
}
