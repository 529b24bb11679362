// A small stand-in for the maker's library (com.lb.library), written from its callers.
package com.lb.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class IntentUtils {

    private IntentUtils() {
    }

    /**
     * Starts the intent; failures (e.g. ActivityNotFoundException) reach the caller.
     */
    public static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
