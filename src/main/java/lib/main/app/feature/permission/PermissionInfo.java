/*
 * Immutable description of one permission the app asks for: its id, Android permission name,
 * prompt label and state. of builds a value whose state is not read yet. PermissionManager then
 * fills in the state through withState, which returns a new object rather than changing this one.
 */
package lib.main.app.feature.permission;

import android.Manifest;

/**
 * A permission the app can ask for, by the app's own id, with its state when read through
 * {@link PermissionManager#getPermission}.
 */
public final class PermissionInfo {

    /**
     * Posting notifications (runtime permission from Android 13).
     */
    public static final int ID_POST_NOTIFICATIONS = 32;

    /**
     * Granted, or not needed on this device.
     */
    public static final int STATE_GRANTED = 0;
    /**
     * Given when the runtime permission is missing or the app's notifications are switched off.
     */
    public static final int STATE_DENIED = 1;
    /**
     * Not read yet.
     */
    public static final int STATE_UNKNOWN = -1;

    private final int id;
    private final String permission;
    private final String label;
    private final int state;

    /**
     * Package-private, so outside code gets instances only through of and PermissionManager.
     */
    PermissionInfo(int id, String permission, String label, int state) {
        this.id = id;
        this.permission = permission;
        this.label = label;
        this.state = state;
    }

    /**
     * The permission with this id, state not read yet.
     */
    public static PermissionInfo of(int id) {
        if (id == ID_POST_NOTIFICATIONS) {
            return new PermissionInfo(id, Manifest.permission.POST_NOTIFICATIONS, "Notification", STATE_UNKNOWN);
        }
        // Any other id throws, including through PermissionManager.getPermission, which calls
        // this.
        throw new IllegalArgumentException("Unknown permission id " + id);
    }

    /**
     * Copy with every other field kept.
     */
    PermissionInfo withState(int state) {
        return new PermissionInfo(id, permission, label, state);
    }

    public int getId() {
        return id;
    }

    public String getPermission() {
        return permission;
    }

    /**
     * The name shown in the permission prompt.
     */
    public String getLabel() {
        return label;
    }

    public int getState() {
        return state;
    }
}
