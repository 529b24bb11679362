/*
 * Gives a short haptic tick on request, gated by the stored switch in VibrationPrefs. The switch
 * is read from preferences on every call rather than cached, so a change applies at once.
 */
package lib.app.base.model;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import app.base.core.util.PreferenceManager;
import lib.app.base.model.prefs.VibrationPrefs;

/**
 * Haptic tick for control moves. It ticks only while the vibration preference is on.
 */
public class VibrationHelper {
    private static final long TICK_MS = 20;

    private static VibrationHelper instance;

    /**
     * Created lazily; synchronized so concurrent first calls share one instance.
     */
    public static synchronized VibrationHelper getInstance() {
        if (instance == null) {
            instance = new VibrationHelper();
        }
        return instance;
    }

    /**
     * Turns the tick on or off; the choice is stored in VibrationPrefs.
     */
    public void setEnabled(boolean enabled) {
        VibrationPrefs.setEnabled(enabled);
    }

    public boolean isEnabled() {
        return VibrationPrefs.isEnabled();
    }

    @SuppressWarnings("deprecation")
    public void vibrate() {
        if (!isEnabled()) {
            return;
        }
        // The vibrator service is looked up through PreferenceManager's context on every call.
        Context context = PreferenceManager.getInstance().getContext();
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Devices without a vibrator return quietly.
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        // API 26 and later take a one-shot effect at the default strength; older versions use the
        // time-only call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(TICK_MS, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(TICK_MS);
        }
    }
}
