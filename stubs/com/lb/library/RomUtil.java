// A small stand-in for the maker's library (com.lb.library), written from its callers.
package com.lb.library;

import android.os.Build;

public final class RomUtil {

    private RomUtil() {
    }

    /**
     * MIUI runs on Xiaomi devices (including the Redmi and POCO brands).
     */
    public static boolean isMiui() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
