// A small stand-in for the maker's library (com.lb.library), written from its callers.
package com.lb.library;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Store links, opened with ACTION_VIEW.
 */
public final class MarketUtils {

    private MarketUtils() {
    }

    public static String getMarketLink(String packageName) {
        return "market://details?id=" + packageName;
    }

    public static void openLink(Context context, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.e("MarketUtils", e);
        }
    }
}
