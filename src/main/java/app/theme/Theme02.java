/*
 * Supplies a fixed palette in which tagged activity and edge backgrounds use a drawable and the
 * multi-colour track has five colours. Every getter returns a constant value or a newly built
 * array, and ThemeApplier reads them when it restyles a view tree.
 */
package app.theme;

import android.graphics.Color;

import sound.amplifier.volume.booster.R;

/**
 * getActivityBackgroundRes is non-zero here. ThemeApplier therefore paints tagged activity and edge
 * backgrounds with the drawable and does not use getSecondaryColor for them.
 */
public class Theme02 extends ThemeStyle {

    @Override
    public String getThemeKey() {
        return "theme_02";
    }

    @Override
    public int getActivityBackgroundRes() {
        return R.drawable.theme_bg_02;
    }

    @Override
    public int getSecondaryColor() {
        // Same value as Theme04's secondary colour.
        return 0xFF0C1B2E;
    }

    @Override
    public int getProgressColor() {
        // Checked checkbox, switch, circular progress, volume icon, play state and themeColor text
        // all take this accent in ThemeApplier.
        return 0xFF00DCFF;
    }

    @Override
    public int getProgressBackgroundColor() {
        // Drawn behind the circularSeekBar progress arc; Theme04 uses the same value.
        return 0xFF303445;
    }

    @Override
    public int getStrokeColor() {
        // Feeds the checkbox tint, gift icon tint, gift counter fill and the equalizerText and
        // spinnerText colours.
        return Color.WHITE;
    }

    @Override
    public int getShadowColor() {
        return Color.WHITE;
    }

    @Override
    public int[] getRotateIndicatorRes() {
        return new int[]{
                R.drawable.rotate_indicator_on_02,
                R.drawable.rotate_indicator_off_02
        };
    }

    @Override
    public int[] getMaskColors() {
        // getTrackColors with its first and last colour doubled: 7 entries here for 5 track
        // colours.
        return new int[]{
                0xFF1FF7FF, 0xFF1FF7FF, 0xFF40FFBE, 0xFFFFD735, 0xFFFF4E4E, 0xFFFF43D1, 0xFFFF43D1,
        };
    }

    @Override
    public int[] getTrackColors() {
        return new int[]{
                0xFF1FF7FF, 0xFF40FFBE, 0xFFFFD735, 0xFFFF4E4E, 0xFFFF43D1
        };
    }

    @Override
    public int[] getEffectItemBackgroundRes() {
        return new int[]{
                R.drawable.effect_item_bg_default_02,
                R.drawable.effect_item_bg_selected_02
        };
    }

    @Override
    public int getRippleColor() {
        // Half-opaque white (alpha 0x80), one of the two effectItemChild selection colours.
        return 0x80FFFFFF;
    }

    @Override
    public int getIndicatorColor() {
        // Fixed white here, whereas Theme01 returns its progress colour.
        return Color.WHITE;
    }

    @Override
    public int getSpinnerBackgroundRes() {
        return R.drawable.effect_spinner_bg_02;
    }

    @Override
    public int[] getDesktopBarRes() {
        return new int[]{
                R.drawable.desktop_bar_on_02,
                R.drawable.desktop_bar_off_02
        };
    }

    @Override
    public int[] getDesktopWidgetImageRes() {
        // The same five images appear in every theme class, so editing this list changes only this
        // theme.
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
                R.drawable.thumb_on_02,
                R.drawable.thumb_off_02
        };
    }

    @Override
    public int[] getSwitchRes() {
        // Off at index 0 and on at index 1, unlike getThumbRes where on comes first.
        return new int[]{
                R.drawable.switch_off_02,
                R.drawable.switch_on_02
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
        return R.drawable.widget_equalizer_item_bg_02;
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
        return R.drawable.widget_bg_02;
    }

    @Override
    public int getAccentColor() {
        return Color.BLACK;
    }

    @Override
    public int getTrackColor() {
        // ThemeApplier uses it as the text colour of volumeItem views.
        return Color.WHITE;
    }

    @Override
    public int[] getVolumeButtonRes() {
        return new int[]{
                R.drawable.volume_btn_normal_02,
                R.drawable.volume_btn_pressed_02
        };
    }
}
