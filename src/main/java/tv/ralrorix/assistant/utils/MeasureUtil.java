package tv.ralrorix.assistant.utils;

import android.content.Context;

import tv.ralrorix.lib.utils.DensityUtil;

/**
 * Sizes: dp to pixels for the screen's density (the library's DensityUtil does the sum).
 * The app's DensityUtil adds the status bar's height.
 */
public class MeasureUtil {

    public static int dip2px(Context context, float dpValue) {
        return DensityUtil.dip2px(context, dpValue);
    }
}
