package app.theme;

import sound.amplifier.volume.booster.R;

/**
 * Follows Theme01's pattern with its own _06 drawables. The colours are invented (no source gives
 * them): a dark teal background, a violet accent and the five-stop palette of VisualizerView6.
 */
public class Theme06 extends ThemeStyle {

    @Override
    public String getThemeKey() {
        return "theme_06";
    }

    @Override
    public int getHighlightColor() {
        return 0; // 0 means use secondary color
    }

    @Override
    public int getSecondaryColor() {
        return (int) 0xFF0F1E24;
    }

    @Override
    public int getStrokeWidth() {
        // ARGB accent used for accent text, progress, play state and volume icon tint.
        // getIndicatorColor below returns it as well.
        return (int) 0xFF7C5EFF;
    }

    @Override
    public int getCornerRadius() {
        // ARGB colour used as the circular seek bar's track background.
        return (int) 0xFF172F39;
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
                R.drawable.rotate_indicator_on_06,
                R.drawable.rotate_indicator_off_06
        };
    }

    @Override
    public int[] getMaskColors() {
        // The stops of getTrackColors with the first and last repeated.
        return new int[]{
                0xFF1FF7FF, 0xFF1FF7FF, 0xFF7C5EFF, 0xFFFF1BE7, 0xFFFF3535, 0xFFFFD735, 0xFFFFD735
        };
    }

    @Override
    public int[] getTrackColors() {
        return new int[]{
                0xFF1FF7FF, 0xFF7C5EFF, 0xFFFF1BE7, 0xFFFF3535, 0xFFFFD735
        };
    }

    @Override
    public int[] getKnobColors() {
        return new int[]{
                R.drawable.effect_item_bg_default_06,
                R.drawable.effect_item_bg_selected_06
        };
    }

    @Override
    public int getRippleColor() {
        return (int) 0x80FFFFFF;
    }

    @Override
    public int getIndicatorColor() {
        // Follows the accent, so changing getStrokeWidth changes the indicator too.
        return getStrokeWidth();
    }

    @Override
    public int getSeekBarColor() {
        return R.drawable.effect_spinner_bg_06;
    }

    @Override
    public int[] getPrimaryColors() {
        return new int[]{
                R.drawable.desktop_bar_on_06,
                R.drawable.desktop_bar_off_06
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
                R.drawable.thumb_on_06,
                R.drawable.thumb_off_06
        };
    }

    @Override
    public int[] getDisabledColors() {
        // Off drawable first, the reverse of the on-then-off order used by the other pairs.
        return new int[]{
                R.drawable.switch_off_06,
                R.drawable.switch_on_06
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

    /**
     * Returns a drawable resource id, unlike ThemeApplier.getTextColor, which returns a colour.
     */
    @Override
    public int getTextColor() {
        return R.drawable.widget_equalizer_item_bg_06;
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
        return R.drawable.widget_bg_06;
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
                R.drawable.volume_btn_normal_06,
                R.drawable.volume_btn_pressed_06
        };
    }
}
