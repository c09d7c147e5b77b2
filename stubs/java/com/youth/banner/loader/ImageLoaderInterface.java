// Stand-in for the youth banner library (com.youth.banner 1.x, not served by a reachable registry):
// makes the view that shows one banner image and puts an image into it.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

public interface ImageLoaderInterface<T extends View> {
    T createImageView(Context context);

    void displayImage(Context context, Object path, T imageView);
}
