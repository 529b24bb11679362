// A small stand-in for the maker's library (com.lb.library), written from its callers.
package com.lb.library;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * State-list drawables and colour state lists. In each list the disabled state comes first and
 * the default state last, since the first matching state wins.
 */
public final class SelectorUtils {

    public static final int[] STATE_ENABLED = {android.R.attr.state_enabled};
    public static final int[] STATE_DISABLED = {-android.R.attr.state_enabled};
    public static final int[] STATE_SELECTED = {android.R.attr.state_selected};
    public static final int[] STATE_DEFAULT = StateSet.WILD_CARD;

    private static final int[] STATE_PRESSED = {android.R.attr.state_pressed};
    private static final int[] STATE_CHECKED = {android.R.attr.state_checked};

    private SelectorUtils() {
    }

    /**
     * ids = {normal drawable, active drawable}: pressed, selected and checked show the active one.
     * Values that are not resource ids are taken as gradient colours.
     */
    public static Drawable createGradient(Context context, int[] ids) {
        if (!isResourceIds(ids)) {
            return new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, ids);
        }
        StateListDrawable drawable = new StateListDrawable();
        Drawable active = AppCompatResources.getDrawable(context, ids[1]);
        drawable.addState(STATE_PRESSED, active);
        drawable.addState(STATE_SELECTED, active);
        drawable.addState(STATE_CHECKED, active);
        drawable.addState(STATE_DEFAULT, AppCompatResources.getDrawable(context, ids[0]));
        return drawable;
    }

    /**
     * ids = {on drawable, off drawable}: the off one shows while disabled.
     */
    public static Drawable createGradientSelector(Context context, int[] ids) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(STATE_DISABLED, AppCompatResources.getDrawable(context, ids[1]));
        drawable.addState(STATE_DEFAULT, AppCompatResources.getDrawable(context, ids[0]));
        return drawable;
    }

    public static ColorStateList createEnabledColors(int enabled, int disabled) {
        return new ColorStateList(new int[][]{STATE_DISABLED, STATE_DEFAULT}, new int[]{disabled, enabled});
    }

    public static ColorStateList createSelectedColors(int normal, int selected) {
        return new ColorStateList(new int[][]{STATE_SELECTED, STATE_DEFAULT}, new int[]{selected, normal});
    }

    public static ColorStateList createCheckableColors(int normal, int checked, int disabled) {
        return new ColorStateList(new int[][]{STATE_DISABLED, STATE_CHECKED, STATE_DEFAULT},
                new int[]{disabled, checked, normal});
    }

    public static ColorStateList createSelectableColors(int normal, int selected, int disabled) {
        return new ColorStateList(new int[][]{STATE_DISABLED, STATE_SELECTED, STATE_DEFAULT},
                new int[]{disabled, selected, normal});
    }

    /**
     * App resource ids carry the package id 0x7f in their top byte.
     */
    private static boolean isResourceIds(int[] values) {
        for (int value : values) {
            if ((value >>> 24) != 0x7f) {
                return false;
            }
        }
        return true;
    }
}
