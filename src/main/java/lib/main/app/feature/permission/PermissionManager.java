/*
 * Checks and requests the notification permission described by PermissionInfo. getPermission
 * combines two checks into STATE_GRANTED or STATE_DENIED: the Android 13 runtime permission and
 * the user's per-app notification switch. requestPermission acts on whichever of the two is
 * missing. The single shared instance holds no state.
 */
package lib.main.app.feature.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

/**
 * Reads and requests the permissions of {@link PermissionInfo}.
 */
public final class PermissionManager {

    private static final PermissionManager INSTANCE = new PermissionManager();

    private PermissionManager() {
    }

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    /**
     * The permission with its current state. Posting notifications counts as granted when the
     * runtime permission is held (or the device is older than Android 13) and the user has not
     * turned the app's notifications off.
     */
    public PermissionInfo getPermission(Context context, int id) {
        PermissionInfo info = PermissionInfo.of(id);
        // Both checks must pass. A held runtime permission with the app's notifications switched
        // off still gives STATE_DENIED.
        boolean granted = isRuntimeGranted(context, info)
                && NotificationManagerCompat.from(context).areNotificationsEnabled();
        return info.withState(granted ? PermissionInfo.STATE_GRANTED : PermissionInfo.STATE_DENIED);
    }

    /**
     * Asks for the runtime permission when it is missing; otherwise (notifications turned off by
     * the user) opens the app's notification settings.
     */
    public void requestPermission(Activity activity, PermissionInfo info) {
        if (!isRuntimeGranted(activity, info)) {
            // The id doubles as the request code, 32 for notifications, so the permission result
            // can be matched to it.
            ActivityCompat.requestPermissions(activity, new String[]{info.getPermission()}, info.getId());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Reached only when the runtime part is granted, so the missing piece is the app's
            // notification switch. Below API 26 nothing is opened.
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            activity.startActivity(intent);
        }
    }

    private boolean isRuntimeGranted(Context context, PermissionInfo info) {
        // Before Android 13 there is no runtime notification permission, so this part counts as
        // granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return true;
        }
        return ContextCompat.checkSelfPermission(context, info.getPermission()) == PackageManager.PERMISSION_GRANTED;
    }
}
