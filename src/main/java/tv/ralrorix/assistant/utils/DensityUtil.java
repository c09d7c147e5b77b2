/*
 * Extends MeasureUtil's dp conversion with the status bar's height in pixels, read from the
 * platform's own dimension resource, or 0 when absent.
 */
package tv.ralrorix.assistant.utils;

import android.content.Context;

public class DensityUtil extends MeasureUtil {

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
