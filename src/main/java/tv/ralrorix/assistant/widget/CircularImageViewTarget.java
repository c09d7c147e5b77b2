/*
 * Lets Glide deliver a loaded Bitmap into a CircularImageView, setting it as the view's image when
 * the load finishes.
 */
package tv.ralrorix.assistant.widget;

import android.graphics.Bitmap;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;

/**
 * custom ViewTarget for CircularImageView
 */
public class CircularImageViewTarget extends ViewTarget<CircularImageView, Bitmap> {
    public CircularImageViewTarget(CircularImageView view) {
        super(view);
    }

    @Override
    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
        // The animation argument is ignored, so the new bitmap replaces the current image at once.
        this.view.setImageBitmap(bitmap);
    }
}
