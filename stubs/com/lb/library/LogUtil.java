// A small stand-in for the maker's library (com.lb.library), written from its callers.
package com.lb.library;

import android.util.Log;

public final class LogUtil {

    private LogUtil() {
    }

    public static void e(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
    }
}
