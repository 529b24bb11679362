/*
 * Compares a store version code, given through setStoreVersionCode, with the installed version
 * code to decide whether a newer version exists. It also keeps a stored on/off flag for update
 * reminders. checkNewVersion and checkUpdate use the same comparison. With the default of -1, no
 * installed version code is lower, so nothing newer is ever reported.
 */
package lib.shared.update;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;

import app.base.core.util.PreferenceManager;

import com.lb.library.MainThreadHandler;
import com.lb.library.MarketUtils;
import com.lb.library.ToastUtil;

import sound.amplifier.volume.booster.R;

/**
 * A small stand-in for the store's update service: the store's latest version code is what
 * {@link #setStoreVersionCode} was given (none by default), so no newer version is found unless
 * that says so. The reminder setting is stored for real.
 */
public final class UpdateManager {

    private static final String KEY_REMINDER = "update_reminder";

    private static final UpdateManager INSTANCE = new UpdateManager();

    /**
     * -1 means no store version is known.
     */
    private long storeVersionCode = -1;

    /**
     * Result of a version check.
     */
    public interface OnUpdateCheckedListener {
        void onUpdateChecked(UpdateInfo update);
    }

    public static final class UpdateInfo {
        private final boolean newVersion;

        UpdateInfo(boolean newVersion) {
            this.newVersion = newVersion;
        }

        public boolean hasNewVersion() {
            return newVersion;
        }
    }

    private UpdateManager() {
    }

    public static UpdateManager getInstance() {
        return INSTANCE;
    }

    /**
     * The version code the store offers; -1 for none.
     */
    public void setStoreVersionCode(long versionCode) {
        this.storeVersionCode = versionCode;
    }

    /**
     * Checks for a newer version and answers later on the main thread.
     */
    public void checkNewVersion(Activity activity, OnUpdateCheckedListener listener) {
        // The comparison runs on the calling thread at once. Only the callback is posted, so it
        // never runs inside this call, even when this is called from the main thread.
        final boolean newVersion = hasNewVersion(activity);
        MainThreadHandler.getInstance().post(() -> listener.onUpdateChecked(new UpdateInfo(newVersion)));
    }

    public boolean isReminderEnabled() {
        // Reminders default to on when nothing is stored.
        return PreferenceManager.getInstance().getBoolean(KEY_REMINDER, true);
    }

    public void setReminderEnabled(boolean enabled) {
        PreferenceManager.getInstance().putBoolean(KEY_REMINDER, enabled);
    }

    /**
     * Opens the store page when a newer version exists, otherwise says that this is the latest.
     */
    public void checkUpdate(Activity activity) {
        if (hasNewVersion(activity)) {
            // Opens the store listing for this app's own package.
            MarketUtils.openLink(activity, MarketUtils.getMarketLink(activity.getPackageName()));
        } else {
            ToastUtil.show(activity, R.string.screens_update_latest);
        }
    }

    private boolean hasNewVersion(Context context) {
        try {
            // An installed code of 41 with a store code of 42 gives true; equal codes give false.
            long current = PackageInfoCompat.getLongVersionCode(
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
            return storeVersionCode > current;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package info cannot be read, no update is reported.
            return false;
        }
    }
}
