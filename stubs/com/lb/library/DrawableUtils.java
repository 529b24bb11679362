// A small stand-in for the maker's library (com.lb.library), written from its callers.
package com.lb.library;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Colour drawables. A pressed colour is drawn as an overlay on the normal one.
 */
public final class DrawableUtils {

    private static final int[] STATE_PRESSED = {android.R.attr.state_pressed};

    private DrawableUtils() {
    }

    public static Drawable createRoundSelector(int normal, int pressed, float radius) {
        return createSelector(createRound(normal, radius), createRound(normal, radius), createRound(pressed, radius));
    }

    public static Drawable createRoundRect(int radius, int color) {
        return createRound(color, radius);
    }

    public static Drawable createSelector(int normal, int pressed) {
        return createSelector(new ColorDrawable(normal), new ColorDrawable(normal), new ColorDrawable(pressed));
    }

    private static Drawable createSelector(Drawable normal, Drawable pressedBase, Drawable overlay) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(STATE_PRESSED, new LayerDrawable(new Drawable[]{pressedBase, overlay}));
        drawable.addState(SelectorUtils.STATE_DEFAULT, normal);
        return drawable;
    }

    private static GradientDrawable createRound(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
