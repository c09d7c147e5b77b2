/*
 * Toolbar subclass that, when inflated with XML attributes, adds a start-aligned ImageView and an
 * end-aligned TextView styled from CustomToolBar attributes. The public setters then forward to
 * these two children. Built in code without attributes, neither child is created, so setters that
 * dereference them throw NullPointerException.
 */
package tv.ralrorix.assistant.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.TintTypedArray;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import tv.ralrorix.assistant.R;
import tv.ralrorix.assistant.utils.MeasureUtil;

public class CustomToolBar extends Toolbar {

  private View mView;
  private ImageView mLeftButton;
  private TextView mRightButton;
  private TextView mTextTitle;

  private Context mContext;

  public CustomToolBar(Context context) {
    this(context, null);
  }

  public CustomToolBar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  @SuppressLint("RestrictedApi")
  public CustomToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    mContext = context;
    // Start and end content insets are raw pixels here, not dp.
    setContentInsetsRelative(10, 10);
    if (attrs != null) {
      // Read against defStyleAttr with no default style resource; must be recycled once every
      // attribute is read.
      final TintTypedArray array = TintTypedArray.obtainStyledAttributes(getContext(), attrs,
          R.styleable.CustomToolBar, defStyleAttr, 0);

      mLeftButton = new ImageView(context);

      // Toolbar.LayoutParams gravity decides where a custom child sits among the toolbar's own
      // children.
      LayoutParams lp = generateDefaultLayoutParams();
      lp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
      // Only the start margin is set, defaulting to 3 px.
      lp.setMargins(
          array.getDimensionPixelOffset(R.styleable.CustomToolBar_leftButtonIconMarginStart, 3),
          0, 0, 0);
      // Missing size attributes fall back to WRAP_CONTENT; dimensions are truncated to whole
      // pixels.
      lp.height = array.getDimensionPixelOffset(R.styleable.CustomToolBar_leftButtonIconHeight,
          ViewGroup.LayoutParams.WRAP_CONTENT);
      lp.width = array.getDimensionPixelOffset(R.styleable.CustomToolBar_leftButtonIconWidth,
          ViewGroup.LayoutParams.WRAP_CONTENT);
      mLeftButton.setLayoutParams(lp);
      mLeftButton.setImageDrawable(array.getDrawable(R.styleable.CustomToolBar_leftButtonIcon));
      addView(mLeftButton, lp);

      mRightButton = new TextView(context);
      LayoutParams rp = generateDefaultLayoutParams();
      rp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
      mRightButton.setLayoutParams(rp);
      // Yields null when the attribute is absent, leaving the button empty.
      mRightButton.setText(array.getString(R.styleable.CustomToolBar_rightButtonText));
      mRightButton.setTextColor(array.getColor(R.styleable.CustomToolBar_rightButtonTextColor,
          Color.parseColor("#ffffff")));
      // Size is applied in pixels because the attribute is already converted, so 15sp at a scale
      // of 2 becomes 30; the default of 15 is 15 px.
      mRightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
          array.getDimensionPixelOffset(R.styleable.CustomToolBar_rightButtonTextSize, 15));
      // One padding attribute is used for all four sides, defaulting to 3 px.
      mRightButton.setPadding(
          array.getDimensionPixelOffset(R.styleable.CustomToolBar_rightButtonTextPadding, 3),
          array.getDimensionPixelOffset(R.styleable.CustomToolBar_rightButtonTextPadding, 3),
          array.getDimensionPixelOffset(R.styleable.CustomToolBar_rightButtonTextPadding, 3),
          array.getDimensionPixelOffset(R.styleable.CustomToolBar_rightButtonTextPadding, 3));
      mRightButton.setBackground(
          array.getDrawable(R.styleable.CustomToolBar_rightButtonBackground));

      addView(mRightButton, rp);
      array.recycle();
    }
    initView(context);
  }

  private void initView(Context mContext) {
  }

  public void setRightButtonIcon(Drawable drawable) {
    if (mRightButton != null) {
      mRightButton.setVisibility(View.VISIBLE);
    }
  }

  public void setRightButtonOnClickLinster(OnClickListener linster) {
    mRightButton.setOnClickListener(linster);
  }

  public View getRightView() {
    return mRightButton;
  }

  public void setRightButtonText(CharSequence text) {
    mRightButton.setText(text);
  }

  /**
   * Clears any compound drawable before setting text, unlike the CharSequence overload which
   * leaves drawables in place.
   */
  public final void setRightButtonText(int resId) {
    mRightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    mRightButton.setText(resId);
  }

  public final void setRightButtonTextColor(int color) {
    mRightButton.setTextColor(color);
  }

  /**
   * The resource goes in the left slot, so the icon sits before the text with a 5 dp gap converted
   * to pixels.
   */
  public final void setRightButtonDrawable(int resId) {
    mRightButton.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    mRightButton.setCompoundDrawablePadding(MeasureUtil.dip2px(mContext, 5.0F));
  }

  public final void setRightButtonClickable(boolean clickable) {
    mRightButton.setClickable(clickable);
  }

  private void setLeftButtonIcon(Drawable drawable) {
  }

  public void setLeftButtonOnClickLinster(OnClickListener linster) {
    mLeftButton.setOnClickListener(linster);
  }

  /**
   * No id is assigned to this view here, so this returns View.NO_ID unless one is set elsewhere.
   */
  public int getLeftButtonId() {
    return mLeftButton.getId();
  }
}
