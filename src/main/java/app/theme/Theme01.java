/*
 * Supplies one fixed palette for the theme system: each getter returns a constant key string, ARGB
 * colour or drawable resource id, or a small array of them, and ThemeApplier reads these values
 * when it restyles tagged views. No state is kept, and the array getters build a new array on
 * every call, so a caller that changes one affects nothing else.
 */
package app.theme;

import android.graphics.Color;

import sound.amplifier.volume.booster.R;

public class Theme01 extends ThemeStyle {

    @Override
    public String getThemeKey() {
        return "theme_01";
    }

    @Override
    public int getActivityBackgroundRes() {
        return 0; // 0 means use secondary color
    }

    @Override
    public int getSecondaryColor() {
        // Because getActivityBackgroundRes is 0, ThemeApplier paints views tagged
        // activityBackground or edgeBackground with this flat colour.
        return 0xFF23232A;
    }

    @Override
    public int getProgressColor() {
        // Main accent: ThemeApplier uses it for checked checkboxes, switches, circularSeekBar
        // progress, volume icons, play state views and themeColor text, and getIndicatorColor
        // returns it too.
        return 0xFF0DC3FF;
    }

    @Override
    public int getProgressBackgroundColor() {
        return 0xFF0E1112;
    }

    @Override
    public int getStrokeColor() {
        return Color.WHITE;
    }

    @Override
    public int getShadowColor() {
        // ThemeApplier uses it as the text colour of controlText views.
        return Color.WHITE;
    }

    @Override
    public int[] getRotateIndicatorRes() {
        return new int[]{
                R.drawable.rotate_indicator_on_01,
                R.drawable.rotate_indicator_off_01
        };
    }

    @Override
    public int[] getMaskColors() {
        // Same colours as getTrackColors with the first and last entries repeated, so this list
        // has 5 entries against 3.
        return new int[]{
                0xFF03FFFE, 0xFF03FFFE, 0xFFB503FF, 0xFFFF3B4B, 0xFFFF3B4B
        };
    }

    @Override
    public int[] getTrackColors() {
        return new int[]{
                0xFF03FFFE, 0xFFB503FF, 0xFFFF3B4B
        };
    }

    @Override
    public int[] getEffectItemBackgroundRes() {
        return new int[]{
                R.drawable.effect_item_bg_default_01,
                R.drawable.effect_item_bg_selected_01
        };
    }

    @Override
    public int getRippleColor() {
        // White at alpha 0x80, about half opaque; ThemeApplier pairs it with getIndicatorColor for
        // the effectItemChild selection colours.
        return 0x80FFFFFF;
    }

    @Override
    public int getIndicatorColor() {
        // Follows the accent, so changing getProgressColor changes the indicator too.
        return getProgressColor();
    }

    @Override
    public int getSpinnerBackgroundRes() {
        return R.drawable.effect_spinner_bg_01;
    }

    @Override
    public int[] getDesktopBarRes() {
        return new int[]{
                R.drawable.desktop_bar_on_01,
                R.drawable.desktop_bar_off_01
        };
    }

    @Override
    public int[] getDesktopWidgetImageRes() {
        return new int[]{
                R.drawable.desktop_4and1_img01,
                R.drawable.desktop_4and1_img02,
                R.drawable.desktop_4and1_img03,
                R.drawable.desktop_4and1_img04,
                R.drawable.desktop_4and1_img05,
        };
    }

    @Override
    public int[] getThumbRes() {
        return new int[]{
                R.drawable.thumb_on_01,
                R.drawable.thumb_off_01
        };
    }

    @Override
    public int[] getSwitchRes() {
        // Index 0 is the off image and index 1 the on image, the reverse of getThumbRes and
        // getDesktopBarRes.
        return new int[]{
                R.drawable.switch_off_01,
                R.drawable.switch_on_01
        };
    }

    @Override
    public int getWidgetTitleSmallRes() {
        return R.drawable.widget_equalizer_title_white_small;
    }

    @Override
    public int getIconColor() {
        return R.drawable.widget_equalizer_title_white;
    }

    @Override
    public int getWidgetItemBackgroundRes() {
        return R.drawable.widget_equalizer_item_bg_01;
    }

    @Override
    public int getWidgetItemUnselectedRes() {
        return R.drawable.widget_equalizer_item_bg_unselected;
    }

    @Override
    public int getButtonColor() {
        return Color.WHITE;
    }

    @Override
    public int getWidgetBackgroundRes() {
        return R.drawable.widget_bg_01;
    }

    @Override
    public int getAccentColor() {
        return Color.BLACK;
    }

    @Override
    public int getTrackColor() {
        return Color.WHITE;
    }

    @Override
    public int[] getVolumeButtonRes() {
        return new int[]{
                R.drawable.volume_btn_normal_01,
                R.drawable.volume_btn_pressed_01
        };
    }
}
