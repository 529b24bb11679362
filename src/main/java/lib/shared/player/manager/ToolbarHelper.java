/*
 * Tints every menu icon of a toolbar with the icon colour of the theme held by ThemeApplier. It
 * works on the items present at call time, so it must run after the menu is inflated and again
 * after a theme change.
 */
package lib.shared.player.manager;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import app.theme.ThemeApplier;

/**
 * Toolbar menu styling.
 */
public final class ToolbarHelper {

    private ToolbarHelper() {
    }

    /**
     * Tints the icons of the toolbar's menu items with the current theme's icon colour.
     */
    public static void tintMenu(Toolbar toolbar) {
        int color = ThemeApplier.getInstance().getTheme().getIconColor();
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            Drawable icon = item.getIcon();
            if (icon != null) {
                // mutate keeps the tint from reaching other users of the same icon resource, and
                // wrap lets the tint apply on older platform versions.
                Drawable tinted = DrawableCompat.wrap(icon.mutate());
                DrawableCompat.setTint(tinted, color);
                item.setIcon(tinted);
            }
        }
    }
}
