/*
 * Supplies a fixed palette whose tagged activity and edge backgrounds are a flat colour, with a
 * five-colour track that starts on the progress accent. The getters hold no state, and
 * ThemeApplier reads them while restyling tagged views.
 */
package app.theme;

import android.graphics.Color;

import sound.amplifier.volume.booster.R;

/**
 * getActivityBackgroundRes returns 0, so tagged activity and edge backgrounds use the flat
 * getSecondaryColor.
 */
public class Theme03 extends ThemeStyle {

    @Override
    public String getThemeKey() {
        return "theme_03";
    }

    @Override
    public int getActivityBackgroundRes() {
        return 0; // 0 means use secondary color
    }

    @Override
    public int getSecondaryColor() {
        // Opaque (alpha 0xFF), so a view painted with it fully hides whatever lies behind it.
        return 0xFF232326;
    }

    @Override
    public int getProgressColor() {
        // Also the first track colour and the first two mask colours, so the track begins at the
        // accent; change them together to keep that match.
        return 0xFF46FF72;
    }

    @Override
    public int getProgressBackgroundColor() {
        // circularSeekBar views show this behind their progress arc.
        return 0xFF101113;
    }

    @Override
    public int getStrokeColor() {
        return Color.WHITE;
    }

    @Override
    public int getShadowColor() {
        // Text colour ThemeApplier gives to controlText views.
        return Color.WHITE;
    }

    @Override
    public int[] getRotateIndicatorRes() {
        return new int[]{
                R.drawable.rotate_indicator_on_03,
                R.drawable.rotate_indicator_off_03
        };
    }

    @Override
    public int[] getMaskColors() {
        // Track colours with both ends doubled: 7 entries for the 5 in getTrackColors.
        return new int[]{
                0xFF46FF72, 0xFF46FF72, 0xFF00FFEA, 0xFF0090FF, 0xFFA71DFF, 0xFFFF531E, 0xFFFF531E,
        };
    }

    @Override
    public int[] getTrackColors() {
        return new int[]{
                0xFF46FF72, 0xFF00FFEA, 0xFF0090FF, 0xFFA71DFF, 0xFFFF531E
        };
    }

    @Override
    public int[] getEffectItemBackgroundRes() {
        return new int[]{
                R.drawable.effect_item_bg_default_03,
                R.drawable.effect_item_bg_selected_03
        };
    }

    @Override
    public int getRippleColor() {
        return 0x80FFFFFF;
    }

    @Override
    public int getIndicatorColor() {
        // White; together with getRippleColor it forms the effectItemChild text and tint selection
        // colours.
        return Color.WHITE;
    }

    @Override
    public int getSpinnerBackgroundRes() {
        return R.drawable.effect_spinner_bg_03;
    }

    @Override
    public int[] getDesktopBarRes() {
        return new int[]{
                R.drawable.desktop_bar_on_03,
                R.drawable.desktop_bar_off_03
        };
    }

    @Override
    public int[] getDesktopWidgetImageRes() {
        // Shared list: every theme class returns these five images.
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
                R.drawable.thumb_on_03,
                R.drawable.thumb_off_03
        };
    }

    @Override
    public int[] getSwitchRes() {
        // Off first, on second, the opposite order to getThumbRes.
        return new int[]{
                R.drawable.switch_off_03,
                R.drawable.switch_on_03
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
        // Theme-specific item background, while getWidgetItemUnselectedRes returns the same
        // drawable in every theme.
        return R.drawable.widget_equalizer_item_bg_03;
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
        return R.drawable.widget_bg_03;
    }

    @Override
    public int getAccentColor() {
        return Color.BLACK;
    }

    @Override
    public int getTrackColor() {
        // Text colour of volumeItem views.
        return Color.WHITE;
    }

    @Override
    public int[] getVolumeButtonRes() {
        // Normal state at index 0, pressed at index 1.
        return new int[]{
                R.drawable.volume_btn_normal_03,
                R.drawable.volume_btn_pressed_03
        };
    }
}
