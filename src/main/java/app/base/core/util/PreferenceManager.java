/*
 * Wraps one private SharedPreferences file behind a process-wide singleton: init binds it to the
 * application context, and getInstance hands it out and fails until init has run. Typed accessors
 * read and write named keys with fixed defaults. The generic get/put methods let other classes
 * keep their own keys in the same file.
 */
package app.base.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings, kept in SharedPreferences. {@link #init(Context)} must run first;
 * MyApplication does it through AppInitializer.
 */
public class PreferenceManager {
    /**
     * Renaming the file or any key below loses what earlier launches stored, because reads then
     * fall back to their defaults.
     */
    private static final String FILE_NAME = "equalizer_preferences";

    private static final String KEY_THEME = "theme_key";
    private static final String KEY_EDGE_LIGHTING = "edge_lighting_enabled";
    private static final String KEY_FIRST_PERMISSION_REQUEST = "first_permission_request";
    private static final String KEY_SHOW_THEME_GUIDE = "show_theme_guide";
    private static final String KEY_PLAYER_PACKAGE = "player_package";
    private static final String KEY_VOLUME_WARNING = "volume_warning_enabled";

    /**
     * volatile because getInstance reads it without the lock, so another thread sees the fully
     * built object that init wrote.
     */
    private static volatile PreferenceManager instance;

    private final Context context;
    private final SharedPreferences preferences;

    private PreferenceManager(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Binds the settings to the application context. Later calls with the same application keep
     * the binding; a new Application (a new process, or each test's host) rebinds.
     */
    public static void init(Context context) {
        // Falls back to the given context when getApplicationContext returns null.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (PreferenceManager.class) {
            // Identity comparison: a second init with the same application context keeps the
            // existing instance and its SharedPreferences.
            if (instance == null || instance.context != appContext) {
                instance = new PreferenceManager(appContext);
            }
        }
    }

    public static PreferenceManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("PreferenceManager.init(Context) has not been called");
        }
        return instance;
    }

    /**
     * The application context the settings were bound to.
     */
    public Context getContext() {
        return context;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply updates the in-memory values at once, so a following get returns the new value,
        // and writes the file in the background.
        preferences.edit().putBoolean(key, value).apply();
    }

    public float getFloat(String key, float defValue) {
        return preferences.getFloat(key, defValue);
    }

    public void putFloat(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    public String getString(String key, String defValue) {
        // A null default passes through, so callers of the null-default getters must expect null
        // for a missing key.
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * The stored theme key, or null before a theme was chosen.
     */
    public String getThemeKey() {
        return getString(KEY_THEME, null);
    }

    public void setThemeKey(String themeKey) {
        putString(KEY_THEME, themeKey);
    }

    public boolean isEdgeLightingEnabled() {
        return getBoolean(KEY_EDGE_LIGHTING, false);
    }

    public void setEdgeLightingEnabled(boolean enabled) {
        putBoolean(KEY_EDGE_LIGHTING, enabled);
    }

    public boolean isFirstPermissionRequest() {
        // Defaults to true, so a fresh install counts as the first request until this is set to
        // false.
        return getBoolean(KEY_FIRST_PERMISSION_REQUEST, true);
    }

    public void setFirstPermissionRequest(boolean first) {
        putBoolean(KEY_FIRST_PERMISSION_REQUEST, first);
    }

    public boolean isShowThemeGuide() {
        return getBoolean(KEY_SHOW_THEME_GUIDE, true);
    }

    public void setShowThemeGuide(boolean show) {
        putBoolean(KEY_SHOW_THEME_GUIDE, show);
    }

    /**
     * The music player package chosen for the control bar, or null.
     */
    public String getPlayerPackage() {
        return getString(KEY_PLAYER_PACKAGE, null);
    }

    public void setPlayerPackage(String packageName) {
        putString(KEY_PLAYER_PACKAGE, packageName);
    }

    /**
     * Whether the strongest preset asks for confirmation first. On until the user accepts it once.
     */
    public boolean isVolumeWarningEnabled() {
        return getBoolean(KEY_VOLUME_WARNING, true);
    }

    public void setVolumeWarningEnabled(boolean enabled) {
        putBoolean(KEY_VOLUME_WARNING, enabled);
    }
}
