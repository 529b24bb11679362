// A small stand-in for the maker's library (com.lb.library), written from its callers.
package com.lb.library;

import android.os.Build;

public final class VersionUtil {

    private VersionUtil() {
    }

    public static boolean isAtLeast(int sdkInt) {
        return Build.VERSION.SDK_INT >= sdkInt;
    }
}
