package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.os.ConfigurationCompat;

import app.base.core.util.PreferenceManager;

import java.util.Locale;

/**
 * Hooks that BaseActivity and MyApplication call at each lifecycle step. They keep the app's
 * language (English when the "use English" setting is on, otherwise the system language) and,
 * while the measure condition holds, log the steps.
 */
public final class LifecycleHooks {

    /**
     * The key the settings row "use English" stores its value under.
     */
    public static final String KEY_USE_ENGLISH = "pref_use_english";

    private static final String TAG = "LifecycleHooks";

    private static Condition condition;

    /**
     * Asked on every use, so its answer may change while the app runs.
     */
    public interface Condition {
        boolean check();
    }

    private LifecycleHooks() {
    }

    public static void setCondition(Condition condition) {
        LifecycleHooks.condition = condition;
    }

    /**
     * Runs before the screen inflates its layout, so the layout's texts are in the app's language.
     */
    public static void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        applyLocale(activity.getApplicationContext());
        applyLocale(activity);
        measure(activity, "create");
    }

    /**
     * A screen that was in the background while the language changed is rebuilt when it returns.
     */
    public static void onActivityResume(Activity activity) {
        measure(activity, "resume");
        Locale locale = ConfigurationCompat.getLocales(activity.getResources().getConfiguration()).get(0);
        if (!getAppLocale().getLanguage().equals(locale.getLanguage())) {
            activity.recreate();
        }
    }

    public static void onActivityDestroy(Activity activity) {
        measure(activity, "destroy");
    }

    /**
     * A configuration change (rotation, for example) brings the system language back, so the app's
     * language is set again.
     */
    public static void onActivityConfigurationChanged(Activity activity, Configuration newConfig) {
        applyLocale(activity);
    }

    public static void onApplicationConfigurationChanged(Application application, Configuration newConfig) {
        applyLocale(application);
    }

    /**
     * Called after the "use English" setting changed: the application takes the new language and
     * the screen is rebuilt in it. The other open screens follow when they resume.
     */
    public static void notifyLanguageChanged(Activity activity) {
        applyLocale(activity.getApplicationContext());
        activity.recreate();
    }

    /**
     * English when the setting is on, otherwise the system's language.
     */
    public static Locale getAppLocale() {
        if (PreferenceManager.getInstance().getBoolean(KEY_USE_ENGLISH, false)) {
            return Locale.ENGLISH;
        }
        return ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
    }

    /**
     * Sets the app's language on the context's resources.
     */
    @SuppressWarnings("deprecation")
    public static void applyLocale(Context context) {
        Resources resources = context.getResources();
        Locale locale = getAppLocale();
        if (locale.equals(ConfigurationCompat.getLocales(resources.getConfiguration()).get(0))) {
            return;
        }
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * A context whose resources are in the app's language, for texts shown outside the screens
     * (the service notification).
     */
    public static Context createLocalizedContext(Context context) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(getAppLocale());
        return context.createConfigurationContext(config);
    }

    private static void measure(Activity activity, String step) {
        if (condition != null && condition.check()) {
            Log.d(TAG, activity.getClass().getSimpleName() + " " + step + " at " + SystemClock.elapsedRealtime());
        }
    }
}
