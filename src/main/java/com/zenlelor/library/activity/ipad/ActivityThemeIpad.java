/*
 * Behaves like the parent screen; the two overrides only put @Subscribe on this subclass's theme
 * and play-state handlers, and each passes its event straight to the parent.
 */
package com.zenlelor.library.activity.ipad;

import lib.bus.base.Subscribe;

import com.zenlelor.library.activity.ActivityTheme;
import lib.app.base.model.event.ThemeChangeEvent;
import lib.audio.base.event.PlayStateEvent;

public class ActivityThemeIpad extends ActivityTheme {

    @Subscribe
    @Override
    public void onThemeChange(ThemeChangeEvent event) {
        super.onThemeChange(event);
    }

    @Override
    @Subscribe
    public void onPlayStateChanged(PlayStateEvent event) {
        super.onPlayStateChanged(event);
    }
}
