/*
 * Static helpers that classify the screen from the current Configuration, plus small UI and
 * notification-access utilities. Every size check reads the configuration on each call, so results
 * follow rotation and window changes. The orientation checks delegate to the size checks, and
 * shouldStartRemoteService delegates to hasNotificationAccess, so changing one changes the other.
 */
package lib.main.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.provider.Settings;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.graphics.ColorUtils;

import com.lb.library.dialog.CommonDialog;

import sound.amplifier.volume.booster.R;

/**
 * Screen-size classes, orientation policy, dialog defaults and notification access.
 */
public final class AppSettings {

    private AppSettings() {
    }

    /**
     * Tablets follow the sensor.
     */
    public static boolean isSensorOrientationEnabled(Context context) {
        // Same result as isPadLayout.
        return isPadLayout(context);
    }

    /**
     * Large screens that are not tablets (small tablets, unfolded phones) follow the sensor too.
     */
    public static boolean isSensorOrientationForced(Context context) {
        return isLargeLayout(context);
    }

    /**
     * Tablet layout: smallest width of 600dp or more.
     */
    public static boolean isPadLayout(Context context) {
        // smallestScreenWidthDp is the shorter side, so the answer does not change on rotation. An
        // 800 x 1280 dp screen counts; a 411 x 891 dp one does not.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * Large or extra-large screen size class.
     */
    public static boolean isLargeLayout(Context context) {
        // The mask keeps only the size bits. Comparing with >= also counts extra-large screens.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Expanded window width: 840dp or more.
     */
    public static boolean isExpandedLayout(Context context) {
        // screenWidthDp follows orientation, unlike the smallest width, so the same device can be
        // expanded in landscape and not in portrait.
        return context.getResources().getConfiguration().screenWidthDp >= 840;
    }

    /**
     * Narrow phone screen: under 360dp wide.
     */
    public static boolean isCompactScreen(Context context) {
        // 320dp wide gives true; 360dp gives false.
        return context.getResources().getConfiguration().screenWidthDp < 360;
    }

    /**
     * Thumb in the checked or unchecked colour, track in the same colour at 30% alpha.
     */
    public static void setSwitchColors(SwitchCompat switchCompat, int checkedColor, int uncheckedColor) {
        // The checked state must come first. The empty state set matches every state, so if placed
        // first it would always win.
        int[][] states = new int[][]{new int[]{android.R.attr.state_checked}, new int[0]};
        switchCompat.setThumbTintList(new ColorStateList(states, new int[]{checkedColor, uncheckedColor}));
        // 0x4d is 77 of 255, about 30% alpha.
        switchCompat.setTrackTintList(new ColorStateList(states, new int[]{
                ColorUtils.setAlphaComponent(checkedColor, 0x4d), ColorUtils.setAlphaComponent(uncheckedColor, 0x4d)}));
    }

    /**
     * Dialog texts with a default title and buttons; callers set the message and may override the
     * rest.
     */
    public static CommonDialog.Params createDialogParams(Activity activity) {
        CommonDialog.Params params = new CommonDialog.Params();
        // The texts come from the activity's string resources, so they follow its locale.
        params.title = activity.getString(R.string.screens_dialog_title);
        params.positiveText = activity.getString(R.string.screens_dialog_ok);
        params.negativeText = activity.getString(R.string.screens_dialog_cancel);
        return params;
    }

    /**
     * Whether this app is an enabled notification listener.
     */
    public static boolean hasNotificationAccess(Context context) {
        // True only when this app's own package name is in the set of enabled listener packages.
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    /**
     * Opens the system's notification-access list; the result comes back under requestCode.
     */
    public static void requestNotificationAccess(Activity activity, int requestCode) {
        // Started for a result, so the caller can check hasNotificationAccess again when the user
        // comes back.
        activity.startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), requestCode);
    }

    /**
     * The remote service reads the players' media sessions, which needs notification access.
     */
    public static boolean shouldStartRemoteService(Context context) {
        return hasNotificationAccess(context);
    }
}
