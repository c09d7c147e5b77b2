/*
 * Runs the image's frame animation only while the view is attached and visible: attaching starts
 * it if visible, detaching stops it, and every setVisibility call starts or stops it.
 */
package tv.ralrorix.lib.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.ralrorix.stream.L;

/**
 * 帧动画
 *
 */

public class AnimatorImageView extends AppCompatImageView {

  public AnimatorImageView(Context context) {
    super(context);
  }

  public AnimatorImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AnimatorImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // INVISIBLE or GONE views stay stopped until setVisibility(VISIBLE).
    if (getVisibility() == VISIBLE) {
      animator(true);
    }
  }

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    animator(false);
  }

  @Override public void setVisibility(int visibility) {
    super.setVisibility(visibility);
    if (visibility == VISIBLE) {
      animator(true);
    } else {
      animator(false);
    }
  }

  /**
   * A drawable that is not an AnimationDrawable fails the cast; the exception is caught and only
   * logged. Stopping first makes a start request restart an animation that was already running.
   */
  public void animator(boolean start) {
    try {
      AnimationDrawable drawable = (AnimationDrawable) getDrawable();
      if (drawable == null) return;
      drawable.stop();
      if (start) {
        drawable.start();
      }else {
        drawable.stop();
      }
    } catch (Exception e) {
      L.e("AnimatorImageView", e.getMessage());
    }
  }
}
