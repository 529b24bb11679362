/*
 * Supplies a fixed palette with a drawable behind tagged activity and edge views and the shortest
 * track, only two colours. Every getter returns a constant or a newly built array for ThemeApplier
 * to read while restyling views.
 */
package app.theme;

import android.graphics.Color;

import sound.amplifier.volume.booster.R;

public class Theme04 extends ThemeStyle {

    @Override
    public String getThemeKey() {
        return "theme_04";
    }

    @Override
    public int getActivityBackgroundRes() {
        // Non-zero, so ThemeApplier paints activityBackground and edgeBackground views with this
        // drawable rather than with getSecondaryColor.
        return R.drawable.theme_bg_04;
    }

    @Override
    public int getSecondaryColor() {
        // Same value as Theme02; unused for those tagged backgrounds while the drawable id above
        // is non-zero.
        return 0xFF0C1B2E;
    }

    @Override
    public int getProgressColor() {
        // Accent for checked checkboxes, switches, circular progress, volume icons, play state
        // views and themeColor text.
        return 0xFF00C0FF;
    }

    @Override
    public int getProgressBackgroundColor() {
        return 0xFF303445;
    }

    @Override
    public int getStrokeColor() {
        return Color.WHITE;
    }

    @Override
    public int getShadowColor() {
        return Color.WHITE;
    }

    @Override
    public int[] getRotateIndicatorRes() {
        return new int[]{
                R.drawable.rotate_indicator_on_04,
                R.drawable.rotate_indicator_off_04
        };
    }

    @Override
    public int[] getMaskColors() {
        // Four entries: each of the two track colours appears twice, which is getTrackColors with
        // its first and last entry repeated.
        return new int[]{
                0xFF1B76FF, 0xFF1B76FF, 0xFF24DEFF, 0xFF24DEFF,
        };
    }

    @Override
    public int[] getTrackColors() {
        // Two colours, the fewest of the four themes.
        return new int[]{
                0xFF1B76FF, 0xFF24DEFF,
        };
    }

    @Override
    public int[] getEffectItemBackgroundRes() {
        return new int[]{
                R.drawable.effect_item_bg_default_04,
                R.drawable.effect_item_bg_selected_04
        };
    }

    @Override
    public int getRippleColor() {
        return 0x80FFFFFF;
    }

    @Override
    public int getIndicatorColor() {
        // Fixed white, not tied to getProgressColor as it is in Theme01.
        return Color.WHITE;
    }

    @Override
    public int getSpinnerBackgroundRes() {
        return R.drawable.effect_spinner_bg_04;
    }

    @Override
    public int[] getDesktopBarRes() {
        return new int[]{
                R.drawable.desktop_bar_on_04,
                R.drawable.desktop_bar_off_04
        };
    }

    @Override
    public int[] getDesktopWidgetImageRes() {
        // Same five images as the other themes.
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
                R.drawable.thumb_on_04,
                R.drawable.thumb_off_04
        };
    }

    @Override
    public int[] getSwitchRes() {
        // Index 0 off, index 1 on.
        return new int[]{
                R.drawable.switch_off_04,
                R.drawable.switch_on_04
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
        // Widget item background for this theme; the unselected one below is shared by all four
        // themes.
        return R.drawable.widget_equalizer_item_bg_04;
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
        return R.drawable.widget_bg_04;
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
        // Normal image at index 0, pressed image at index 1.
        return new int[]{
                R.drawable.volume_btn_normal_04,
                R.drawable.volume_btn_pressed_04
        };
    }
}
