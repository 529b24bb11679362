// A small stand-in for the maker's library (com.lb.library), written from its callers.
package com.lb.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class AndroidUtil {

    private static Context appContext;
    private static int initValue;

    private AndroidUtil() {
    }

    /**
     * Keeps the application context and the value the app passes; the value is only stored.
     */
    public static void init(Context context, int value) {
        appContext = context.getApplicationContext();
        initValue = value;
    }

    /**
     * Starts the activity class; outside an activity the intent gets FLAG_ACTIVITY_NEW_TASK.
     */
    public static void start(Context context, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void end(Activity activity) {
        activity.finish();
    }
}
