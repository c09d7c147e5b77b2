/*
 * Static helpers that build Glide RequestOptions for each look — plain, placeholder and error
 * image, circle crop, rounded corners — and funnel every load through one private show. show skips
 * the load when the context or view is null. Models can be urls, resource ids, files or a
 * generated QR bitmap.
 */
package tv.ralrorix.lib.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

import tv.ralrorix.lib.utils.ImageUtils;

/**
 * Loads urls, resources, files and QR codes into image views; a null context or view loads nothing.
 */
public final class GlideImageUtils {
    /**
     * The QR code bitmap is generated as a 400 × 400 px square before Glide scales it into the
     * view.
     */
    private static final int QR_CODE_SIZE = 400;

    private GlideImageUtils() {
    }

    public static void showImage(Context context, String url, ImageView view) {
        show(context, url, view, new RequestOptions());
    }

    public static void showImage(Context context, int resId, ImageView view) {
        show(context, resId, view, new RequestOptions());
    }

    public static void showImage(Context context, String url, ImageView view, int placeholder) {
        // The placeholder also serves as the error image when the load fails.
        show(context, url, view, RequestOptions.placeholderOf(placeholder).error(placeholder));
    }

    public static void showImage(Context context, int resId, ImageView view, int placeholder) {
        show(context, resId, view, RequestOptions.placeholderOf(placeholder).error(placeholder));
    }

    public static void showImageCircleRound(Context context, String url, ImageView view, int placeholder) {
        // Crops to a circle; the placeholder doubles as the error image.
        show(context, url, view, RequestOptions.circleCropTransform().placeholder(placeholder).error(placeholder));
    }

    public static void showImageRoundRadius(Context context, String url, ImageView view, int radius) {
        // Glide's RoundedCorners takes its radius in pixels, not dp.
        show(context, url, view, RequestOptions.bitmapTransform(new RoundedCorners(radius)));
    }

    public static void showImageCircle(Context context, String url, ImageView view) {
        show(context, url, view, RequestOptions.circleCropTransform());
    }

    public static void showImageFilePath(Context context, String path, ImageView view) {
        // A null path loads nothing, since new File(null) would throw.
        if (path != null) show(context, new File(path), view, new RequestOptions());
    }

    public static void showQrCodeImage(Context context, String qrCode, ImageView view) {
        // The QR bitmap is built before show's null checks, so it is created even when nothing
        // will be shown.
        show(context, ImageUtils.INSTANCE.createQrCodeBitmap(qrCode, QR_CODE_SIZE, QR_CODE_SIZE, null), view, new RequestOptions());
    }

    private static void show(Context context, Object model, ImageView view, RequestOptions options) {
        // Glide.with(context) ties the request to that context's lifecycle.
        if (context != null && view != null) GlideApp.with(context).load(model).apply(options).into(view);
    }
}
