/*
 * Immutable holder of the newly applied ThemeStyle; the reference is fixed at construction.
 */
package lib.app.base.model.event;

import app.theme.ThemeStyle;

/**
 * Posted when the app's theme changes. It carries the new theme.
 */
public class ThemeChangeEvent {
    private final ThemeStyle theme;

    public ThemeChangeEvent(ThemeStyle theme) {
        this.theme = theme;
    }

    public ThemeStyle getTheme() {
        return theme;
    }
}
