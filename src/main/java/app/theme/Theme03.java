package app.theme;

import sound.amplifier.volume.booster.R;

/**
 * getHighlightColor returns 0, so tagged activity and edge backgrounds use the flat
 * getSecondaryColor.
 */
public class Theme03 extends ThemeStyle {

    @Override
    public String getThemeKey() {
        return "theme_03";
    }

    @Override
    public int getHighlightColor() {
        return 0; // 0 means use secondary color
    }

    @Override
    public int getSecondaryColor() {
        // Fill for tagged activity and edge backgrounds, since no highlight drawable is set.
        return (int) 0xFF232326;
    }

    @Override
    public int getStrokeWidth() {
        // ARGB accent, which is also the first mask and track stop, so the gradient starts on the
        // accent colour.
        return (int) 0xFF46FF72;
    }

    @Override
    public int getCornerRadius() {
        // ARGB colour used as the circular seek bar's track background.
        return (int) 0xFF101113;
    }

    @Override
    public int getStrokeColor() {
        return (int) 0xFFFFFFFF;
    }

    @Override
    public int getShadowColor() {
        return (int) 0xFFFFFFFF;
    }

    @Override
    public int[] getStateColors() {
        return new int[]{
                R.drawable.rotate_indicator_on_03,
                R.drawable.rotate_indicator_off_03
        };
    }

    @Override
    public int[] getMaskColors() {
        // The five stops of getTrackColors with the first and last repeated, giving seven entries.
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
    public int[] getKnobColors() {
        return new int[]{
                R.drawable.effect_item_bg_default_03,
                R.drawable.effect_item_bg_selected_03
        };
    }

    @Override
    public int getRippleColor() {
        return (int) 0x80FFFFFF;
    }

    @Override
    public int getIndicatorColor() {
        return (int) 0xFFFFFFFF;
    }

    @Override
    public int getSeekBarColor() {
        return R.drawable.effect_spinner_bg_03;
    }

    @Override
    public int[] getPrimaryColors() {
        return new int[]{
                R.drawable.desktop_bar_on_03,
                R.drawable.desktop_bar_off_03
        };
    }

    @Override
    public int[] getSecondaryColors() {
        return new int[]{
                R.drawable.desktop_4and1_img01,
                R.drawable.desktop_4and1_img02,
                R.drawable.desktop_4and1_img03,
                R.drawable.desktop_4and1_img04,
                R.drawable.desktop_4and1_img05,
        };
    }

    @Override
    public int[] getPressedColors() {
        return new int[]{
                R.drawable.thumb_on_03,
                R.drawable.thumb_off_03
        };
    }

    @Override
    public int[] getDisabledColors() {
        // Off drawable first, reversed from the on-then-off pairs above.
        return new int[]{
                R.drawable.switch_off_03,
                R.drawable.switch_on_03
        };
    }

    @Override
    public int getPrimaryColor() {
        return R.drawable.widget_equalizer_title_white_small;
    }

    @Override
    public int getIconColor() {
        return R.drawable.widget_equalizer_title_white;
    }

    @Override
    public int getTextColor() {
        // Drawable resource id, not the colour returned by ThemeApplier.getTextColor.
        return R.drawable.widget_equalizer_item_bg_03;
    }

    @Override
    public int getPanelColor() {
        return R.drawable.widget_equalizer_item_bg_unselected;
    }

    @Override
    public int getButtonColor() {
        return (int) 0xFFFFFFFF;
    }

    @Override
    public int getThumbColor() {
        return R.drawable.widget_bg_03;
    }

    @Override
    public int getAccentColor() {
        return (int) 0xFF000000;
    }

    @Override
    public int getTrackColor() {
        return (int) 0xFFFFFFFF;
    }

    @Override
    public int[] getBackgroundColors() {
        return new int[]{
                R.drawable.volume_btn_normal_03,
                R.drawable.volume_btn_pressed_03
        };
    }
}
