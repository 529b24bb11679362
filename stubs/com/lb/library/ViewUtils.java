// A small stand-in for the maker's library (com.lb.library), written from its callers.
package com.lb.library;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * Small view helpers.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    public static void setBackground(View view, Drawable drawable) {
        ViewCompat.setBackground(view, drawable);
    }

    public static void post(View view, Runnable runnable) {
        view.post(runnable);
    }

    /**
     * True hides the view (GONE), false shows it.
     */
    public static void setGone(View view, boolean gone) {
        if (view != null) {
            view.setVisibility(gone ? View.GONE : View.VISIBLE);
        }
    }
}
