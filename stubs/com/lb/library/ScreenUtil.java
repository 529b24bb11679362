// A small stand-in for the maker's library (com.lb.library), written from its callers.
package com.lb.library;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen size and orientation queries.
 */
public final class ScreenUtil {

    private ScreenUtil() {
    }

    /**
     * A tablet is a device whose smallest width is at least 600dp.
     */
    public static boolean isPad(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isLandscape(Context context) {
        return isLandscape(context.getResources().getConfiguration());
    }

    public static boolean isLandscape(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenWidthByRatio(Context context, float ratio) {
        return (int) (getScreenWidth(context) * ratio);
    }
}
