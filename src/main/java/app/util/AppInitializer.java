/*
 * Static one-shot setup that takes any Context and hands both singletons the application context,
 * in a fixed order.
 */
package app.util;

import android.content.Context;

import app.base.core.util.PreferenceManager;
import app.equalizer.core.manager.EqualizerController;

/**
 * Sets up the app's own singletons once the Application exists. PreferenceManager comes first,
 * since the controller and the theme read their stored state from it.
 */
public final class AppInitializer {

    private AppInitializer() {
    }

    public static void init(Context context) {
        // The application context outlives any Activity, so neither singleton keeps a screen
        // alive.
        Context appContext = context.getApplicationContext();
        PreferenceManager.init(appContext);
        EqualizerController.init(appContext);
    }
}
