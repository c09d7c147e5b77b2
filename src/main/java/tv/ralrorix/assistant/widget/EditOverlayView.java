/*
 * Hosts a content view and a border view and places them by a Matrix, mTransform, which maps
 * points centred on the content to points centred on this view. The remaining children act as
 * handles pinned to the transformed content corners. setTransform, moveContent, scaleContent and
 * rotateContent edit the matrix, and invalidateTransform converts pending normalized or viewport
 * coordinates to device pixels before requesting layout. onMeasure and onLayout then decompose the
 * matrix through mMatrixUtil into scale, translation and rotation. Hit testing maps touches back
 * through the inverse of the matrix combined with a separate animation matrix, using a static
 * scratch array shared by every instance.
 */
package tv.ralrorix.assistant.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.ralrorix.stream.L;

import tv.ralrorix.assistant.R;

public class EditOverlayView extends ViewGroup {

    /**
     * Called through commit after moveContent, scaleContent or rotateContent has applied an edit.
     */
    public interface OnChangeListener {
        void onChange(EditOverlayView v);
    }
    /**
     * Carries the gravity that picks which transformed content corner a handle child is centred
     * on.
     */
    public static class LayoutParams extends MarginLayoutParams {

        public int gravity;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);

            TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.EditOverlay_Layout);
            // Styleable index 0 supplies the gravity; without it the handle sits on the top-left
            // corner, POINT_LIST index 0.
            gravity = a.getInteger(0,
                    Gravity.LEFT | Gravity.TOP);
            a.recycle();
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    private static final String TAG = "EditOverlay";

    /**
     * Scratch buffer for the four content corners and single mapped points.
     * */
    private static final float[] POINT_LIST = new float[8];


    /**
     * Coordinate systems validateTransform can convert mTransform from; after a conversion the
     * mode is MODE_DEVICE.
     */
    public static final int MODE_NORMALIZED = 1;
    public static final int MODE_DEVICE = 2;
    public static final int MODE_VIEWPORT = 3;


    /**
     * Reference size for MODE_VIEWPORT: a stored transform is scaled by view size divided by this
     * size.
     */
    private int mViewportWidth = 640;
    private int mViewportHeight = 640;

    private boolean isScaleContent = true;
    private OnChangeListener mListener;

    /**
     * Top edge of the laid-out content view in this view's pixels, updated on each onLayoutContent
     * run.
     */
    private int captionsTop = 0;
    /**
     * When true, onLayout gives only the children at index 1 and 2 a non-empty box, widened to one
     * side of their corner.
     */
    private boolean isCaptions=false;
    public void setCaptions(boolean one)
    {
        isCaptions =one;
    }
    /**
     * Read only by validateTransform in MODE_VIEWPORT, so changing it after the conversion leaves
     * the stored matrix as it is.
     */
    public void setViewport(int w, int h){
        mViewportWidth = w;
        mViewportHeight = h;
    }
    public boolean isMirror() {
        return isMirror;
    }

    public void setMirror(boolean isMirror) {
        this.isMirror = isMirror;
    }

    private boolean isMirror;


    private int contentWidth;
    private int contentHeight;
    private View contentView;
    private View bordView;

    public boolean isScaleContent() {
        return isScaleContent;
    }

    public void setScaleContent(boolean isScaleContent) {
        this.isScaleContent = isScaleContent;
    }

    public void setOnChangeListener(OnChangeListener l){
        mListener = l;
    }

    /**
     * Returns the latest decomposition held in mMatrixUtil, which layout and the edit methods
     * refresh; nothing is recomputed here.
     */
    public float[] getScale() {
        return new float[]{
                this.mMatrixUtil.scaleX,
                this.mMatrixUtil.scaleY
        };
    }

    @Override
    public float getRotation() {
        return mMatrixUtil.getRotation();
    }

    public int getContentWidth() {
        return contentWidth;
    }

    public int getContentHeight() {
        return contentHeight;
    }

    public void setContentWidth(int width) {
        this.contentWidth = width;
    }

    public void setContentHeight(int height) {
        this.contentHeight = height;
    }

    /**
     * Maps content coordinates, with the origin at the content centre, to view coordinates with
     * the origin at the view centre.
     */
    protected final Matrix mTransform = new Matrix();
    /**
     * The coordinate system of materials.
     * @see #MODE_DEVICE
     * @see #MODE_NORMALIZED
     * */
    private int mTransformMode = MODE_DEVICE;
    /**
     * Cached inverse of the transform plus animMatrix; the flag starts false, so until the first
     * invalidateTransform the inverse is identity.
     */
    private final Matrix mInverseTransform = new Matrix();
    private boolean mInverseTransformInvalidated = false;

    public EditOverlayView(Context context) {
        this(context, null);
    }

    public EditOverlayView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public EditOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Decomposes the identity matrix so the scale and translation fields hold values before
        // the first layout.
        mMatrixUtil.decomposeTSR(mTransform);
    }

    public View getContentView() {
        return contentView;
    }


    /**
     * Takes nine values in Matrix.setValues order, read in the current mTransformMode, and
     * converts them once the content size is known.
     */
    public void setTransform(float[] values) {
        mTransform.setValues(values);
        mMatrixUtil.decomposeTSR(mTransform);
        invalidateTransform();
    }

    public void getTransform(float[] values) {
        mTransform.getValues(values);
    }

    private Matrix animMatrix =new Matrix();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        validateTransform();
        mMatrixUtil.decomposeTSR(converge());
        // Children are measured at exactly the scaled content size, e.g. content 200x100 at scale
        // 1.5 gives 300x150, while super.onMeasure sizes this view from the parent's specs.
        int width_measure = (int) (mMatrixUtil.scaleX * getContentWidth());
        int height_measure = (int) (mMatrixUtil.scaleY * getContentHeight());
        L.d("EDIT","Measure width : "+width_measure +"scaleX :  screen width : "+getWidth()+" 1/8 width : "+getWidth()/8);
        int widthSpec = MeasureSpec.makeMeasureSpec(width_measure, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(height_measure, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthSpec, heightSpec);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // onLayoutContent uses the content view without a null check, so inflated children must
        // include android.R.id.content; the border view may be absent.
        contentView = findViewById(android.R.id.content);
        bordView = findViewById(R.id.view_bord);
    }

    /**
     * Marks the cached inverse stale, converts any pending mode, and schedules measure and layout
     * so the new matrix reaches the children.
     */
    public void invalidateTransform(){
        mInverseTransformInvalidated = true;
        validateTransform();
        requestLayout();
    }

    protected void validateTransform() {
        L.d("TRANSFORM","before validateTransform : "+mTransform.toString() + "mode : " + mTransformMode);
        // Without a content size the conversion is postponed and the mode kept, so a later call
        // after setContentWidth and setContentHeight still converts.
        if (getContentWidth() == 0 || getContentHeight() == 0) {
            return;
        }
        switch (mTransformMode) {
            // Pre-operations apply first: a point is divided by the content size, shifted by 0.5,
            // mapped, shifted back and multiplied by the view size; with identity, content 100
            // wide and view 640 wide, x -50 becomes -0.5, 0, -0.5, then -320, filling the view.
            case MODE_NORMALIZED:
                mTransform.preTranslate(0.5f,0.5f);
                L.d("VALIDATE","content_width : "+getContentWidth()+" content_height : "+getContentHeight());
                mTransform.preScale(1f/getContentWidth(), 1f/getContentHeight());
                mTransform.postTranslate(-0.5f,-0.5f);
                mTransform.postScale(getWidth(),getHeight());
                break;
            case MODE_VIEWPORT:
                // E.g. a view of 1280x720 with a viewport of 640x360 doubles every stored
                // coordinate.
                mTransform.postScale((float)getWidth()/mViewportWidth, (float)getHeight()/mViewportHeight);
                break;
            case MODE_DEVICE:
                return;
            default:
                break;
        }
        L.d("TRANSFORM","after validateTransform : "+mTransform.toString() + "mode : " + mTransformMode);
        // Switching to device mode makes the conversion happen once; otherwise each validate call
        // would rescale the matrix again.
        mTransformMode = MODE_DEVICE;
    }

    /**
     * Lays out the content and border views, then places every other child
     * on the transformed content corner chosen by its gravity.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        validateTransform();
        onLayoutContent();
        // Corners around the content centre in the order top-left, top-right, bottom-left,
        // bottom-right, matching getPointFromMatrix; integer division drops half a pixel on odd
        // sizes.
        float x0 = getContentWidth()/2;
        float y0 = getContentHeight()/2;
        POINT_LIST[0] = -x0; POINT_LIST[1] = -y0;
        POINT_LIST[2] =  x0; POINT_LIST[3] = -y0;
        POINT_LIST[4] = -x0; POINT_LIST[5] =  y0;
        POINT_LIST[6] =  x0; POINT_LIST[7] =  y0;

        // Mapped corners are centred on the view, so adding half the view size gives child layout
        // coordinates.
        int offx = getWidth() / 2;
        int offy = getHeight() / 2;
        converge().mapPoints(POINT_LIST);


        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            // onLayoutContent already placed these two, so only the other children are treated as
            // corner handles.
            if (child == getContentView() || child == bordView){
                continue;
            }
            // The cast relies on generateLayoutParams having given inflated children this class's
            // params.
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int C = getPointFromMatrix(lp.gravity);
            int cx = (int)POINT_LIST[C];
            int cy = (int) POINT_LIST[C + 1] ;

            cx += offx;
            cy += offy;



            // Layout the widget
            int cw = child.getMeasuredWidth() / 2;
            // Half sizes centre the handle on its corner: a 40x40 child at corner (500, 300) gets
            // the box 480,280 to 520,320.
            int chh = child.getMeasuredHeight() / 2;
            int child_left = 0;
            int child_top = 0;
            int child_right = 0;
            int child_bottom = 0;
            if (!isCaptions) {
                child_left = cx - cw;
                child_top = cy - chh;
                child_right = cx + cw;
                child_bottom = cy + chh;
            }else {
                // Index 1 keeps half its width left of the corner and a full width to the right,
                // 1.5 times its measured width; index 2 mirrors this; other indexes get a zero box
                // at the origin.
                if (index == 1) {
                    child_left = cx - cw;
                    child_top = cy - chh;
                    child_right = cx + cw * 2;
                    child_bottom = cy + chh;
                } else if (index == 2) {
                    child_left = cx - cw * 2;
                    child_top = cy - chh;
                    child_right = cx + cw;
                    child_bottom = cy + chh;
                }
            }
            L.d("DIY_FRAME","child_left : "+child_left + " child_top : " + child_top + " child_right : " + child_right + " child_bottom : " + child_bottom);
            child.layout(
                    child_left,
                    child_top,
                    child_right,
                    child_bottom
            );
        }
        // Refreshes mMatrixUtil from the stored matrix so the getters reflect it after layout.
        mMatrixUtil.decomposeTSR(mTransform);
    }

    /**
     * Maps a gravity to the index of its corner in POINT_LIST:
     * right selects the right column, bottom selects the lower row.
     */
    private int getPointFromMatrix(int gravity) {
        int C = 0;

        final int vgrav = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        final int hgrav = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;

        int hsign = 0, vsign = 0;
        switch (hgrav) {
            case Gravity.RIGHT:
                hsign = 1;
                break;
            default:
                hsign = 0;
                break;
        }


        switch (vgrav) {
            case Gravity.BOTTOM:
                vsign = 1;
                break;
            default:
                vsign = 0;
                break;
        }

        // RIGHT|BOTTOM gives (1 + 2*1) * 2 = 6, the bottom-right pair; any other horizontal
        // gravity, centre included, picks the left column, and any other vertical gravity picks
        // the top row.
        C = (hsign + 2 * vsign) * 2;
        return C;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * Holds scale, translation and rotation from the matrix last passed to decomposeTSR;
     * moveContent and scaleContent load candidate matrices into it.
     */
    public final MatrixUtil mMatrixUtil = new MatrixUtil();


    /**
     * layout content_view, adjust scale
     * */
    private void onLayoutContent(){
        mMatrixUtil.decomposeTSR(converge());
        L.d("EDIT","Content "+mMatrixUtil.toString());
        float wd = mMatrixUtil.scaleX;
        float hd = mMatrixUtil.scaleY;

        // Without content scaling the content view keeps its natural size, and only the border
        // follows the scale.
        if(!isScaleContent) {
            wd = 1.0f;
            hd = 1.0f;
        }

        // E.g. content 200x100, scale 1.5, view 640x480, translation (10, 0): half sizes 150 and
        // 75, centre (330, 240), box 180,165 to 480,315.
        wd *= (float) getContentWidth() / 2;
        hd *= (float)getContentHeight() / 2;

        float[] center = getCenter();
        // Before this view has a size there is no centre, so neither the content nor the border is
        // placed.
        if (center == null) {
            return;
        }
        float cx = center[0];
        float cy = center[1];

        // adjust layout position
        int left = (int)(cx - wd);
        // The box stays axis-aligned; rotation comes from the content view's own rotation
        // property, not from the matrix.
        int right = (int)(cx + wd);
        int top = (int)(cy - hd);
        int bottom = (int)(cy + hd);

        // set rotation
        getContentView().setRotation(
                mMatrixUtil.getRotationDeg()
        );
        // layout
        getContentView().layout(
                left, top, right, bottom
        );

        captionsTop = top;
        if (bordView == null) {
            return;
        }
        // The border always takes the scaled size, so it frames the scaled area even when the
        // content is unscaled.
        if (!isScaleContent) {
            wd = mMatrixUtil.scaleX * (float) getContentWidth() / 2;
            hd = mMatrixUtil.scaleY * (float) getContentHeight() / 2;
        }

        left = (int)(cx - wd);
        right = (int)(cx + wd);
        top = (int)(cy - hd);
        bottom = (int)(cy + hd);
        // Two pixels of padding each side, e.g. 178,163 to 482,317 for the box traced above.
        L.d("EDIT", left + "====" + top + "====" + right + "====" + bottom);
        // layout
        bordView.layout(
                left - 2, top - 2, right + 2, bottom + 2
        );
    }

    public int getCaptionsTop() {
        return captionsTop;
    }

    public float[] getCenter(){
        int width = this.getWidth();
        int height = this.getHeight();
        // A zero size means no layout has happened yet; callers treat null as meaning nothing can
        // be placed or edited.
        if(width == 0 || height == 0){
            return null;
        }
        return new float[]{
                this.getWidth()/2 + mMatrixUtil.translateX,
                this.getHeight()/2 + mMatrixUtil.translateY
        };
    }

    public float getTranslateX() {
        return mMatrixUtil.translateX;
    }

    public float getTranslateY() {
        return mMatrixUtil.translateY;
    }

    /**
     * Clears to identity in device pixels and drops any pending normalized or viewport conversion.
     */
    public void reset(){
        mTransform.reset();
        mTransformMode = MODE_DEVICE;
        invalidateTransform();
    }


    private void commit(){
        if(mListener != null){
            mListener.onChange(this);
        }
    }

    public boolean contentContains(float dx, float dy) {
        // Leaves content coordinates in POINT_LIST[0] and [1], so a half-extent check covers
        // rotation and the animation matrix.
        this.fromEditorToContent(dx, dy);
        float x = POINT_LIST[0];
        float y = POINT_LIST[1];
        return Math.abs(x) <= getContentWidth()/2
                && Math.abs(y) <= getContentHeight()/2;
    }
    public void updateAnimOverlay(float sdx, float sdy, float tdx, float tdy){

        // These post-operations accumulate across calls in view-centred coordinates; animMatrix
        // feeds only the hit-test inverse, not layout.
        animMatrix.postScale(sdx, sdy);
        animMatrix.postTranslate(tdx, tdy);
        invalidateTransform();
    }

    public void resoreAnimOverlay(){
        // Swaps in identity, then invalidates so the cached inverse loses the animation part.
        animMatrix = new Matrix();
        invalidateTransform();
    }

    /**
     * @return Matrix which has converged to mTransform.
     */
    private Matrix  converge(){
        return mTransform;
    }

    private Matrix convergeAnim(){
        // Applies the stored transform first, then the animation matrix.
        Matrix tmp = new Matrix();
        tmp.set(mTransform);
        tmp.postConcat(animMatrix);
        return tmp;
    }

    protected final void fromEditorToContent(float dx, float dy){
        if(mInverseTransformInvalidated){
            // Matrix.invert leaves the target untouched when the matrix is singular, e.g. at zero
            // scale, so the previous inverse stays in use.
            convergeAnim().invert(
                    mInverseTransform
            );
            mInverseTransformInvalidated = false;
        }
        int width = getWidth();
        int height = getHeight();
        // Before this view is sized the parent's size is used, which requires the parent to be a
        // ViewGroup.
        if(width == 0 || height == 0){
            width =
                    ((ViewGroup)getParent()).getWidth();
            height =
                    ((ViewGroup)getParent()).getHeight();
        }

        // Input goes in slots 2 and 3 and output in 0 and 1, overwriting corners left by onLayout.
        POINT_LIST[2] = dx - width/2;
        POINT_LIST[3] = dy - height/2;
        mInverseTransform.mapPoints(POINT_LIST, 0, POINT_LIST, 2, 1);
    }

    protected final void fromContentToEditor(float x, float y){
        POINT_LIST[2] = x;
        POINT_LIST[3] = y;
        // The forward mapping uses mTransform alone and ignores animMatrix.
        mTransform.mapPoints(POINT_LIST, 0, POINT_LIST, 2, 1);
        POINT_LIST[0] += getWidth()/2;
        POINT_LIST[1] += getHeight()/2;
    }

    public void moveContent(float x, float y) {

        // calculate content area
        Matrix matrix = new Matrix();
        matrix.set(this.mTransform);
        // Post-translation moves the content by (x, y) view pixels, whatever the rotation or
        // scale.
        matrix.postTranslate(x, y);

        // Decomposing the candidate first lets getCenter read the moved translation.
        mMatrixUtil.decomposeTSR(matrix);


        float cw = mMatrixUtil.scaleX * (float)getContentWidth();
        float ch =  mMatrixUtil.scaleY * (float)getContentHeight();


        float[] center = getCenter();
        if(center == null){
            // When there is no size, mMatrixUtil is restored from the stored matrix and the move
            // is dropped.
            mMatrixUtil.decomposeTSR(mTransform);
            return;
        }
        float cx = center[0], left = cx - cw/2, right = cx + cw/2;
        float cy = center[1], top = cy - ch/2, bottom = cy + ch/2;

        mTransform.set(matrix);
        invalidateTransform();
        commit();
    }

    public boolean scaleContent(float sx, float sy) {
        // calculate content area
        Matrix matrix = new Matrix();
        matrix.set(this.mTransform);
        // Pre-scaling acts in content space, so the content centre stays fixed: scale 1.5 followed
        // by sx 2 gives 3 along that content axis.
        matrix.preScale(sx, sy);

        mMatrixUtil.decomposeTSR(matrix);


        float cw = mMatrixUtil.scaleX * (float)getContentWidth();
        float ch =  mMatrixUtil.scaleY * (float)getContentHeight();

        float[] center = getCenter();
        if(center == null){
            mMatrixUtil.decomposeTSR(mTransform);
            // false comes only from an unsized view; otherwise the scale is applied and true is
            // returned.
            return false;
        }
        float cx = center[0], left = cx - cw/2, right = cx + cw/2;
        float cy = center[1], top = cy - ch/2, bottom = cy + ch/2;



        int min = (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                10, getResources().getDisplayMetrics()
        );
        final int max = (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                15, getResources().getDisplayMetrics()
        );

        mTransform.set(matrix);
        invalidateTransform();
        commit();
        return true;
    }

    public void rotateContent(float angleDelta) {
        // The angle arrives in radians; post-rotation turns about the view centre, so translation
        // (100, 0) rotated by pi/2 becomes (0, 100).
        this.mTransform.postRotate(
                (float)Math.toDegrees(angleDelta)
        );
        mMatrixUtil.decomposeTSR(mTransform);

        invalidateTransform();
        commit();
    }
}
