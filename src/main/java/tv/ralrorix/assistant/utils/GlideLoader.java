/*
 * Adapts the image picker's ImageLoader to Glide, sending remote URLs and local preview paths
 * through the same GlideImageUtils call.
 */
package tv.ralrorix.assistant.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lcw.library.imagepicker.utils.ImageLoader;

import tv.ralrorix.lib.LibApplication;
import tv.ralrorix.lib.glide.GlideImageUtils;

public class GlideLoader implements ImageLoader {

  @Override public void loadImage(final ImageView imageView, String imageUrl) {
    GlideImageUtils.showImage(imageView.getContext(), imageUrl, imageView);
  }

  @Override public void loadPreImage(final ImageView imageView, String imagePath) {
    GlideImageUtils.showImage(imageView.getContext(), imagePath, imageView);
  }

  /**
   * Uses the application instance instead of a view context, so the memory cache can be cleared
   * without any view.
   */
  @Override public void clearMemoryCache() {
    Glide.get(LibApplication.Companion.instance()).clearMemory();
  }
}
