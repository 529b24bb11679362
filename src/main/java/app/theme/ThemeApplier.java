/*
 * Restyles Android view trees from one shared current ThemeStyle. getInstance creates the single
 * applier on first use and loads the theme from the key stored through PreferenceManager; setTheme
 * swaps the theme, stores its key and posts a ThemeChangeEvent. applyTheme and
 * applyThemeWithListener walk a view tree and style each view by its string tag, passing
 * unrecognised tags to an optional ThemeListener, and the static helpers build the state-list and
 * rounded drawables that several tags need.
 */
package app.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.core.widget.ImageViewCompat;

import lib.app.base.model.event.ThemeChangeEvent;
import lib.main.app.util.AppSettings;
import app.base.core.util.PreferenceManager;

import app.bus.EventBus;

import com.zenlelor.library.activity.model.edge.ShapeSelectItemView;
import com.zenlelor.library.activity.model.edge.ShapeTuneItemView;
import com.zenlelor.library.view.AppWallCountView;
import com.zenlelor.library.view.CircularSeekBar;
import com.zenlelor.library.view.PlayStateView;
import com.zenlelor.library.view.SeekBarEffect;
import com.lb.library.DisplayUtils;
import com.lb.library.SelectorUtils;
import com.lb.library.ViewUtils;

import sound.amplifier.volume.booster.R;

public class ThemeApplier {
    /**
     * Set once by getInstance and never cleared, so every caller shares one applier and one
     * current theme.
     */
    private static ThemeApplier instance;
    private ThemeStyle theme;

    private ThemeApplier() {
        // Starts from the key setTheme last stored, so the first applier matches the saved choice.
        String themeKey = PreferenceManager.getInstance().getThemeKey();
        theme = ThemeStyle.ofKey(themeKey);
    }

    public static ThemeApplier getInstance() {
        // The outer check avoids locking once the instance exists; the inner one stops a second
        // thread that also saw null from constructing again.
        if (instance == null) {
            synchronized (ThemeApplier.class) {
                if (instance == null) {
                    instance = new ThemeApplier();
                }
            }
        }
        return instance;
    }

    public ThemeStyle getTheme() {
        return theme;
    }

    public int getTextColor() {
        // Opaque 0xFF818394 for a special theme, otherwise white at alpha 0xB3 (179 of 255, about
        // 70 percent); selectBox and equalizerText use it as their secondary colour.
        return theme.isSpecialTheme() ? 0xFF818394 : 0xB3FFFFFF;
    }

    public void setTheme(String themeKey) {
        // The field is set before the key is stored and the event is posted; views already styled
        // keep their colours until applyTheme runs on them again.
        this.theme = ThemeStyle.ofKey(themeKey);
        PreferenceManager.getInstance().setThemeKey(themeKey);
        EventBus.getInstance().post(new ThemeChangeEvent(this.theme));
    }

    public void applyTheme(View rootView) {
        // No listener, so views with unrecognised tags are left as they are.
        applyThemeToTree(rootView, getTheme(), null);
    }

    public void applyThemeWithListener(View rootView, ThemeListener listener) {
        applyThemeToTree(rootView, getTheme(), listener);
    }

    /**
     * Pre-order, depth-first walk: a tagged view is styled before its children. An "ignore" tag
     * skips the view and its whole subtree, while a null tag skips only the view itself. Styling
     * uses the theme argument rather than the stored field, so any ThemeStyle can be applied
     * without changing the current one.
     */
    public void applyThemeToTree(View root, ThemeStyle theme, ThemeListener listener) {
        if (root == null) {
            return;
        }
        Object tag = root.getTag();
        if ("ignore".equals(tag)) {
            return;
        }
        if (tag != null) {
            applyThemeToView(root, theme, listener, tag);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // An early return inside applyThemeToView ends only that view's styling; its
                // children are still visited here.
                applyThemeToTree(child, theme, listener);
            }
        }
    }

    // Styles a single view according to its tag; unknown tags are handed to the listener.
    private void applyThemeToView(View root, ThemeStyle theme, ThemeListener listener, Object tag) {
        // Each branch compares with String.equals, so a tag that isn't exactly one of these
        // strings, including any non-String object, reaches the listener at the end; matching is
        // case-sensitive, as with ControlBg against controlText.
        if ("activityBackground".equals(tag) || "edgeBackground".equals(tag)) {
            // getActivityBackgroundRes holds a drawable resource id, with 0 meaning none. In that case
            // the background falls back to the flat secondary colour.
            if (theme.getActivityBackgroundRes() != 0) {
                root.setBackgroundResource(theme.getActivityBackgroundRes());
            } else {
                root.setBackgroundColor(theme.getSecondaryColor());
            }
        } else if ("themeBackground".equals(tag)) {
            root.setBackgroundResource(R.drawable.theme_bg);
        } else if ("gift_image".equals(tag)) {
            if (root instanceof ImageView) {
                ImageView imageView = (ImageView) root;
                Drawable drawable = AppCompatResources.getDrawable(root.getContext(), R.drawable.vector_gift);
                // Tinted with the stroke colour; if the vector can't be loaded, the image is left
                // unchanged.
                if (drawable != null) {
                    drawable = DrawableCompat.wrap(drawable);
                    DrawableCompat.setTintList(drawable, ColorStateList.valueOf(theme.getStrokeColor()));
                    imageView.setImageDrawable(drawable);
                }
            }
        } else if ("gift_count".equals(tag)) {
            if (root instanceof AppWallCountView) {
                AppWallCountView counter = (AppWallCountView) root;
                // The text contrasts with the stroke-coloured fill: white for a special theme,
                // black otherwise.
                counter.setTextColor(theme.isSpecialTheme() ? Color.WHITE : Color.BLACK);
                // The background must be a GradientDrawable or the cast throws ClassCastException;
                // a null background makes setColor throw NullPointerException.
                GradientDrawable drawable = (GradientDrawable) counter.getBackground();
                drawable.setColor(theme.getStrokeColor());
                ViewUtils.setBackground(counter, drawable);
            }
        } else if ("selectBox".equals(tag)) {
            if (!(root instanceof AppCompatCheckBox)) {
                return;
            }
            int color = theme.getStrokeColor();
            int checkedColor = theme.getProgressColor();
            AppCompatCheckBox checkBox = (AppCompatCheckBox) root;
            // The tint is built from the stroke colour, the progress colour as the checked colour,
            // and getTextColor.
            CompoundButtonCompat.setButtonTintList(checkBox, SelectorUtils.createCheckableColors(color, checkedColor, getTextColor()));
        } else if ("switchCompat".equals(tag)) {
            if (root instanceof SwitchCompat) {
                // The second colour is a fixed grey that no theme overrides.
                AppSettings.setSwitchColors((SwitchCompat) root, theme.getProgressColor(), 0xFF999999);
            }
        } else if ("equalizerText".equals(tag)) {
            if (root instanceof ImageView) {
                ImageView imageView = (ImageView) root;
                // Image views get a tint and text views a text colour, both from the same stroke
                // and getTextColor pair; other view types are untouched.
                ImageViewCompat.setImageTintList(imageView, SelectorUtils.createEnabledColors(theme.getStrokeColor(), getTextColor()));
            } else if (root instanceof TextView) {
                ((TextView) root).setTextColor(SelectorUtils.createEnabledColors(theme.getStrokeColor(), getTextColor()));
            }
        } else if ("equalizerSelectBox".equals(tag)) {
            if (root instanceof ImageView) {
                ImageView imageView = (ImageView) root;
                imageView.setImageDrawable(theme.getDisabledDrawable(root.getContext()));
            }
        } else if ("effectItem".equals(tag)) {
            // The knob drawable from the theme replaces the background of any view type.
            Drawable drawable = theme.getKnobDrawable(root.getContext());
            ViewUtils.setBackground(root, drawable);
        } else if ("effectItemChild".equals(tag)) {
            int rippleColor = theme.getRippleColor();
            int indicatorColor = theme.getIndicatorColor();
            // Both selection colours come from the theme; with Theme01 the indicator equals its
            // progress colour, and with Theme02 to Theme04 it is white.
            if (root instanceof TextView) {
                ((TextView) root).setTextColor(SelectorUtils.createSelectedColors(rippleColor, indicatorColor));
            } else if (root instanceof ImageView) {
                ImageView imageView = (ImageView) root;
                ImageViewCompat.setImageTintList(imageView, SelectorUtils.createSelectedColors(rippleColor, indicatorColor));
            }
        } else if ("spinnerBackground".equals(tag)) {
            Drawable drawable = AppCompatResources.getDrawable(root.getContext(), theme.getSpinnerBackgroundRes());
            ViewUtils.setBackground(root, drawable);
        } else if ("spinnerText".equals(tag)) {
            if (root instanceof TextView) {
                ((TextView) root).setTextColor(SelectorUtils.createEnabledColors(theme.getStrokeColor(), 0xFF808080));
            } else if (root instanceof ImageView) {
                ImageView imageView = (ImageView) root;
                ImageViewCompat.setImageTintList(imageView, SelectorUtils.createEnabledColors(theme.getStrokeColor(), 0xFF808080));
            } else {
                // Views that are neither text nor image get a background that shows the stroke
                // colour when enabled and grey 0xFF808080 when disabled.
                Drawable drawable = createColorStateDrawable(theme.getStrokeColor(), 0xFF808080);
                ViewUtils.setBackground(root, drawable);
            }
        } else if ("equalizerIcon".equals(tag)) {
            if (!(root instanceof ImageView)) {
                return;
            }
            int strokeColor = theme.getStrokeColor();
            int selectedColor = theme.getProgressColor();
            ImageView imageView = (ImageView) root;
            // Stroke colour, the progress colour as the selected one, and grey 0xFF808080 as the
            // third colour; non-image views are skipped.
            ImageViewCompat.setImageTintList(imageView, SelectorUtils.createSelectableColors(strokeColor, selectedColor, 0xFF808080));
        } else if ("equalizerSeekBar".equals(tag)) {
            // SeekBarEffect is handed the whole theme rather than single colours.
            if (root instanceof SeekBarEffect) {
                ((SeekBarEffect) root).setColorTheme(theme);
            }
        } else if ("circularSeekBar".equals(tag)) {
            if (root instanceof CircularSeekBar) {
                CircularSeekBar seekBar = (CircularSeekBar) root;
                seekBar.setProgressBackgroundColor(theme.getProgressBackgroundColor());
                seekBar.setProgressColor(theme.getProgressColor());
            }
        } else if ("ControlBg".equals(tag)) {
            // Black at alpha 0x33 (51 of 255, about 20 percent), the same in every theme.
            root.setBackgroundColor(0x33000000);
        } else if ("controlText".equals(tag)) {
            if (!(root instanceof TextView)) {
                return;
            }
            ((TextView) root).setTextColor(theme.getShadowColor());
        } else if ("volumeIcon".equals(tag)) {
            if (!(root instanceof ImageView)) {
                return;
            }
            ImageViewCompat.setImageTintList((ImageView) root, ColorStateList.valueOf(theme.getProgressColor()));
        } else if ("volumeItem".equals(tag)) {
            // The background is set for every view type before the TextView check, so a non-text
            // volumeItem still gets it and only the text colour is skipped.
            Drawable drawable = theme.getBackgroundDrawable(root.getContext());
            ViewUtils.setBackground(root, drawable);
            if (!(root instanceof TextView)) {
                return;
            }
            ((TextView) root).setTextColor(theme.getTrackColor());
        } else if ("playStateView".equals(tag)) {
            if (root instanceof PlayStateView) {
                ((PlayStateView) root).setColor(theme.getProgressColor());
            }
        } else if ("slidingAlbum".equals(tag)) {
            if (root instanceof ImageView) {
                boolean isSpecial = theme.isSpecialTheme();
                ((ImageView) root).setImageResource(isSpecial ? R.drawable.slidingmenu_album_02 : R.drawable.slidingmenu_album_01);
            }
        } else if ("itemTextDisableColor".equals(tag)) {
            if (root instanceof ImageView) {
                // LightingColorFilter multiplies each RGB channel by the first colour and adds the
                // second, ignoring alpha: white leaves the image almost unchanged, while
                // 0x33000000 has zero RGB and turns it black.
                int color = theme.isSpecialTheme() ? 0x33000000 : Color.WHITE;
                ((ImageView) root).setColorFilter(new LightingColorFilter(color, 1));
            }
        } else if ("SelectItem".equals(tag) || "SelectItemBg".equals(tag)) {
            // Translucent black for special themes and translucent white otherwise, both at alpha
            // 0x14 (20 of 255, about 8 percent); the two gradient colours for the selected state
            // are the same in every theme.
            int backgroundColor = theme.isSpecialTheme() ? 0x14000000 : 0x14FFFFFF;
            int[] colors = new int[]{0xFF6A59F3, 0xFFFA4054};
            if (root instanceof ShapeSelectItemView) {
                ShapeSelectItemView shapeSelectItemView = (ShapeSelectItemView) root;
                shapeSelectItemView.setIconBackground(createStateDrawable(root.getContext(), backgroundColor, colors));
                // The text pairs the stroke colour at alpha 128 of 255, about half, with the full
                // stroke colour.
                shapeSelectItemView.setTextColor(SelectorUtils.createSelectedColors(ColorUtils.setAlphaComponent(theme.getStrokeColor(), 128), theme.getStrokeColor()));
            } else if (root instanceof ShapeTuneItemView) {
                ShapeTuneItemView shapeTuneItemView = (ShapeTuneItemView) root;
                shapeTuneItemView.setIconBackground(createRoundedDrawable(root.getContext(), backgroundColor));
            } else if (root instanceof ImageView) {
                ViewUtils.setBackground(root, createRoundedDrawable(root.getContext(), backgroundColor));
            }
            // Runs after the type branches, so for SelectItemBg this flat colour is the last
            // background set on the view itself.
            if ("SelectItemBg".equals(tag)) {
                root.setBackgroundColor(theme.isSpecialTheme() ? 0xFFF4F4F4 : 0x08FFFFFF);
            }
        } else if ("borderStyle".equals(tag)) {
            if (!(root instanceof ImageView)) {
                return;
            }
            // Same base and gradient colours as SelectItem, applied only to image views as their
            // background.
            int baseColor = theme.isSpecialTheme() ? 0x14000000 : 0x14FFFFFF;
            Drawable drawable = createStateDrawable(root.getContext(), baseColor, new int[]{0xFF6A59F3, 0xFFFA4054});
            ViewUtils.setBackground(root, drawable);
        } else if ("edgeChecked".equals(tag)) {
            // Special themes swap the stroke colour for translucent black at alpha 0x66, and the
            // disabled colour from 0x60FFFFFF to 0x4D000000.
            int checkColor = theme.isSpecialTheme() ? 0x66000000 : theme.getStrokeColor();
            if (root instanceof ImageView) {
                ImageView checkImageView = (ImageView) root;
                ImageViewCompat.setImageTintList(checkImageView, SelectorUtils.createEnabledColors(checkColor, theme.isSpecialTheme() ? 0x4D000000 : 0x60FFFFFF));
            } else if (root instanceof AppCompatCheckBox) {
                AppCompatCheckBox checkBox = (AppCompatCheckBox) root;
                CompoundButtonCompat.setButtonTintList(checkBox, SelectorUtils.createCheckableColors(checkColor, theme.getProgressColor(), theme.isSpecialTheme() ? 0x4D000000 : 0x60FFFFFF));
            }
        } else if ("themeColor".equals(tag) || "edgeThemeColor".equals(tag)) {
            if (!(root instanceof TextView)) {
                return;
            }
            ((TextView) root).setTextColor(theme.getProgressColor());
        } else if (listener != null) {
            // Reached only when no branch above matched; with no listener the view stays unstyled.
            listener.apply(theme, tag, root);
        }
    }

    private static Drawable createColorStateDrawable(int enabledColor, int disabledColor) {
        // StateListDrawable shows the first entry whose states match, so the disabled colour is
        // added before the enabled one; setState shows the enabled colour until the view supplies
        // its own state.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(SelectorUtils.STATE_DISABLED, new ColorDrawable(disabledColor));
        drawable.addState(SelectorUtils.STATE_ENABLED, new ColorDrawable(enabledColor));
        drawable.setState(SelectorUtils.STATE_ENABLED);
        return drawable;
    }

    private static Drawable createRoundedDrawable(Context context, int color) {
        // Solid rounded rectangle; dp2px turns the 8dp radius into pixels for the context's
        // display.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setOrientation(GradientDrawable.Orientation.TL_BR);
        gradientDrawable.setColor(color);
        gradientDrawable.setCornerRadius(DisplayUtils.dp2px(context, 8.0f));
        return gradientDrawable;
    }

    private static Drawable createGradientDrawable(Context context, int[] gradientColors) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setOrientation(GradientDrawable.Orientation.TL_BR);
        gradientDrawable.setColors(gradientColors);
        gradientDrawable.setCornerRadius(DisplayUtils.dp2px(context, 8.0f));
        return gradientDrawable;
    }

    public static Drawable createStateDrawable(Context context, int color, int[] gradientColors) {
        // The selected gradient is added before the default entry because StateListDrawable takes
        // the first match, so a selected view shows the gradient; setState starts on the default
        // look.
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(SelectorUtils.STATE_SELECTED, createGradientDrawable(context, gradientColors));
        stateListDrawable.addState(SelectorUtils.STATE_DEFAULT, createRoundedDrawable(context, color));
        stateListDrawable.setState(SelectorUtils.STATE_DEFAULT);
        return stateListDrawable;
    }

    /**
     * Receives each view whose tag applyThemeToView does not handle, together with the theme being
     * applied and the raw tag.
     */
    public interface ThemeListener {
        void apply(ThemeStyle theme, Object tag, View view);
    }
}
