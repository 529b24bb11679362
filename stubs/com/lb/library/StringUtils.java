// A small stand-in for the maker's library (com.lb.library), written from its callers.
package com.lb.library;

import android.text.TextUtils;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Null-safe: two nulls are equal.
     */
    public static boolean equals(String a, String b) {
        return TextUtils.equals(a, b);
    }
}
