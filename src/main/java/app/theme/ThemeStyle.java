/*
 * Defines a colour theme as a set of resource ids and colours that each subclass supplies, and
 * builds drawables from those values. Most members are abstract getters; the concrete methods
 * combine them, turning resource arrays into gradients or gradient selectors through SelectorUtils
 * and choosing seek bar sizes by layout class. ofKey maps a stored theme key to one of six
 * subclasses.
 */
package app.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;

import lib.main.app.util.AppSettings;

import com.lb.library.DisplayUtils;
import com.lb.library.SelectorUtils;

import sound.amplifier.volume.booster.R;

/**
 * 定义当前使用的颜色
 */
public abstract class ThemeStyle {

    public abstract int getWidgetTitleSmallRes();

    public abstract int getSecondaryColor();

    public abstract int getActivityBackgroundRes();

    public abstract int[] getVolumeButtonRes();

    public abstract int[] getDesktopBarRes();

    public abstract int[] getDesktopWidgetImageRes();

    public abstract int[] getRotateIndicatorRes();

    public abstract int[] getThumbRes();

    public abstract int[] getSwitchRes();

    public abstract int[] getTrackColors();

    public abstract int getTrackColor();

    public abstract int getProgressBackgroundColor();

    public abstract int getProgressColor();

    public abstract int getStrokeColor();

    public abstract int getShadowColor();

    public abstract int[] getEffectItemBackgroundRes();

    public abstract int getButtonColor();

    // 是否特殊主题
    public boolean isSpecialTheme() {
        // Compares the subclass's own key with a fixed value, so only a theme returning exactly
        // "theme_10" counts as special.
        return "theme_10".equals(getThemeKey());
    }

    public abstract int getAccentColor();

    public abstract int getSpinnerBackgroundRes();

    public abstract int getIconColor();

    public abstract int getRippleColor();

    public abstract int getWidgetItemBackgroundRes();

    public abstract int getWidgetItemUnselectedRes();

    public int getSeekBarHeight(Context context) {
        // Large and expanded layouts use a fixed 12dp height; other layouts read the dimension
        // resource in pixels.
        if (AppSettings.isLargeLayout(context) || AppSettings.isExpandedLayout(context)) {
            return DisplayUtils.dp2px(context, 12);
        }
        return context.getResources().getDimensionPixelSize(R.dimen.volume_seek_bar_height);
    }

    public abstract int getIndicatorColor();

    /**
     * Uses the same layout test as getSeekBarHeight, so the thumb scale and bar height switch
     * together.
     */
    public float getThumbScale(Context context) {
        if (AppSettings.isLargeLayout(context) || AppSettings.isExpandedLayout(context)) {
            return 3.6f;
        }
        return context.getResources().getDimension(R.dimen.volume_seek_bar_thumb_scale);
    }

    public abstract int getWidgetBackgroundRes();

    public int getDefaultColor() {
        // White with alpha 0x08 in ARGB, about 3% opacity.
        return 0x08ffffff;
    }

    public Drawable getBackgroundDrawable(Context context) {
        // Each drawable here is built from the one getter named in its body, whatever the
        // drawable's own name suggests; changing getSwitchRes, for example, changes what
        // getDisabledDrawable returns.
        return SelectorUtils.createGradient(context, getVolumeButtonRes());
    }

    public Drawable getDisabledDrawable(Context context) {
        return SelectorUtils.createGradient(context, getSwitchRes());
    }

    public Drawable getStateDrawable(Context context) {
        return SelectorUtils.createGradientSelector(context, getRotateIndicatorRes());
    }

    public Drawable getPressedDrawable(Context context) {
        return SelectorUtils.createGradientSelector(context, getThumbRes());
    }

    public Drawable getKnobDrawable(Context context) {
        return SelectorUtils.createGradient(context, getEffectItemBackgroundRes());
    }

    public Drawable getMaskDrawable(Context context) {
        return SelectorUtils.createGradient(context, getMaskColors());
    }

    public abstract int[] getMaskColors();

    public abstract String getThemeKey();

    /**
     * Unknown keys, including null, fall back to Theme01, the same as "theme_01"; equals is called
     * on the literal, so a null key cannot throw.
     */
    public static ThemeStyle ofKey(String key) {
        if ("theme_01".equals(key)) {
            return new Theme01();
        }
        if ("theme_02".equals(key)) {
            return new Theme02();
        }
        if ("theme_03".equals(key)) {
            return new Theme03();
        }
        if ("theme_04".equals(key)) {
            return new Theme04();
        }
        if ("theme_05".equals(key)) {
            return new Theme05();
        }
        if ("theme_06".equals(key)) {
            return new Theme06();
        }
        return new Theme01();
    }
}
