/*
 * Static access to the one boolean preference behind the vibration switch. Reads and writes go
 * straight to PreferenceManager, so no copy is cached.
 */
package lib.app.base.model.prefs;

import app.base.core.util.PreferenceManager;

/**
 * The stored vibration switch of the drawer. Off until the user turns it on.
 */
public final class VibrationPrefs {
    private static final String KEY_VIBRATION = "vibration_enabled";

    private VibrationPrefs() {
    }

    public static boolean isEnabled() {
        // Nothing stored reads as false.
        return PreferenceManager.getInstance().getBoolean(KEY_VIBRATION, false);
    }

    public static void setEnabled(boolean enabled) {
        PreferenceManager.getInstance().putBoolean(KEY_VIBRATION, enabled);
    }
}
