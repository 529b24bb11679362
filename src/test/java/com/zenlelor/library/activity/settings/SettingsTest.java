/*
 * Exercises each row of the settings screen under Robolectric and checks the effects through
 * shadows: stored preferences, toasts, dialogs, started activities and services, permission
 * requests and row visibility. open() builds a fresh screen and remembers its controller, which
 * resume() then pauses and resumes to act like a return from another screen, so a test must call
 * open() before resume(). The helpers idle the main looper after each click so posted work
 * finishes before assertions. After every test the store version is reset, so a version set in one
 * test is not seen by later ones.
 */
package com.zenlelor.library.activity.settings;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.dialog.player.WidgetGuideDialog;
import app.lifecycle.LifecycleHooks;
import lib.shared.update.UpdateManager;

import com.ijoysoft.equalizer.service.EqualizerRemoteService;
import com.ijoysoft.equalizer.service.EqualizerService;
import com.ijoysoft.privacy.PrivacyPolicyActivity;
import com.zenlelor.library.activity.ActivityNotificationAccessGide;
import com.zenlelor.library.activity.ActivitySettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import sound.amplifier.volume.booster.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Every row of the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Controller of the most recently opened screen; each call to open() replaces it.
     */
    private ActivityController<ActivitySettings> controller;

    private ActivitySettings open() {
        controller = Robolectric.buildActivity(ActivitySettings.class).setup();
        // Idling lets the work the screen posts during creation run, so the rows show their loaded
        // state.
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void assertToast(int res) {
        // Compares with the latest toast only, so earlier toasts are ignored unless ShadowToast is
        // reset.
        assertEquals(RuntimeEnvironment.getApplication().getString(res), ShadowToast.getTextOfLatestToast());
    }

    /** Presses the latest dialog's positive button; returns the dialog. */
    private static AlertDialog positive() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Clicking the positive button runs its listener, which may start an activity or request a
        // permission. The caller then reads that from the shadow.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    private void resume() {
        // Pause followed by resume runs the screen's onResume checks again, as when it comes back
        // from a system screen.
        controller.pause().resume();
    }

    @After
    public void noStoreUpdate() {
        // Sets the store version back to -1 after every test, so the code 2 set by the update test
        // does not carry over.
        UpdateManager.getInstance().setStoreVersionCode(-1);
    }

    @Test
    public void updateReminderPersistsAndCheckUpdateFollowsStore() {
        ActivitySettings a = open();
        // The reminder starts selected. One click clears it, and a newly opened screen reads the
        // cleared value back, so the choice is stored and not only held in the view.
        assertTrue(a.findViewById(R.id.pref_update_reminder).isSelected());
        click(a, R.id.pref_update_reminder);
        assertFalse(open().findViewById(R.id.pref_update_reminder).isSelected());

        // With no store version set, the badge is hidden, and checking for updates only shows the
        // toast for an up-to-date app and starts nothing.
        assertEquals(View.GONE, a.findViewById(R.id.check_update_new).getVisibility());
        click(a, R.id.pref_check_update);
        assertToast(R.string.screens_update_latest);
        assertNull(shadowOf(a).getNextStartedActivity());

        // With store version code 2 set, a reopened screen shows the badge, and the check starts a
        // view intent for this package's store page.
        UpdateManager.getInstance().setStoreVersionCode(2);
        a = open();
        assertEquals(View.VISIBLE, a.findViewById(R.id.check_update_new).getVisibility());
        click(a, R.id.pref_check_update);
        assertEquals("market://details?id=" + a.getPackageName(), shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void tipsArePagedWithArrowsAndDotsAndHotAppsShowTheWall() {
        ActivitySettings a = open();
        click(a, R.id.pref_tips);
        // The tips row shows a dialog fragment tagged DialogHelp; its view holds the pager, the
        // dot indicator and the two arrows.
        View v = ((WidgetGuideDialog) a.getSupportFragmentManager().findFragmentByTag("DialogHelp")).getView();
        ViewPager pager = v.findViewById(R.id.dialog_widget_pager);
        android.view.ViewGroup dots = v.findViewById(R.id.dialog_widget_indicator);
        View left = v.findViewById(R.id.dialog_widget_left);
        View right = v.findViewById(R.id.dialog_widget_right);
        // There are four pages and four dots. On the first page the left arrow is disabled, and
        // clicking it leaves the pager on page 0.
        assertEquals(4, dots.getChildCount());
        assertFalse(left.isEnabled());
        left.performClick();
        assertEquals(0, pager.getCurrentItem());
        // Each right click advances one page, selects the new dot and clears the previous one,
        // ending on page 3 with the fourth tip text.
        for (int page = 1; page < 4; page++) {
            right.performClick();
            assertEquals(page, pager.getCurrentItem());
            assertTrue(dots.getChildAt(page).isSelected());
            assertFalse(dots.getChildAt(page - 1).isSelected());
        }
        assertEquals(a.getString(R.string.dlg_add_widget_tips_4), ((TextView) v.findViewById(R.id.tips)).getText().toString());
        // On the last page the right arrow is disabled and a click stays on 3. Stepping back to
        // page 2 enables both arrows.
        assertFalse(right.isEnabled());
        right.performClick();
        assertEquals(3, pager.getCurrentItem());
        left.performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(left.isEnabled() && right.isEnabled());

        click(a, R.id.pref_hot_app);
        // With no apps available, the hot-apps row only shows this toast.
        assertEquals("No apps to show", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void keepRunningAsksForTheBatteryExemption() {
        ActivitySettings a = open();
        PowerManager pm = (PowerManager) a.getSystemService(Context.POWER_SERVICE);
        // Without the exemption, the row first shows an explanation dialog. Its positive button
        // closes the dialog and starts the system exemption request for this package.
        click(a, R.id.pref_always_run);
        assertEquals(a.getString(R.string.avoid_stop_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(positive().isShowing());
        Intent request = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        assertEquals("package:" + a.getPackageName(), request.getDataString());

        // Back from the system screen with the exemption granted: confirmed once.
        shadowOf(pm).setIgnoringBatteryOptimizations(a.getPackageName(), true);
        ShadowToast.reset();
        resume();
        assertToast(R.string.avoid_success);
        ShadowToast.reset();
        resume();
        assertEquals(0, ShadowToast.shownToastCount());

        // Exempt already: only the confirmation.
        click(a, R.id.pref_always_run);
        assertToast(R.string.avoid_success);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void keepRunningFallsBackToTheListThenFails() {
        ActivitySettings a = open();
        // checkActivities(true) makes a start fail when no activity resolves the intent, instead
        // of just recording it. The direct request therefore fails, and with no list screen
        // either, the row shows the failure toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(a, R.id.pref_always_run);
        positive();
        assertToast(R.string.open_permission_failed);

        // A component registered for the battery-optimization list action, with the default
        // category that implicit starts need, gives the fallback a target.
        ComponentName list = new ComponentName("com.android.settings", "com.android.settings.BatteryList");
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(list);
        IntentFilter filter = new IntentFilter(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(list, filter);
        ShadowToast.reset();
        click(a, R.id.pref_always_run);
        positive();
        // The direct request still fails, so the row opens the list screen instead and shows no
        // failure toast.
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void privacyPolicyShowsTitleAndAddress() {
        ActivitySettings a = open();
        // The row starts the policy screen. Building that screen from the same intent shows the
        // policy title and the policy address as the first two children of its content root.
        click(a, R.id.pref_privacy_policy);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), intent.getComponent().getClassName());
        Activity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) policy.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(a.getString(R.string.privacy_policy_title), ((TextView) root.getChildAt(0)).getText().toString());
        assertEquals("https://docs.example/equalizer/AppPrivacy.txt", ((TextView) root.getChildAt(1)).getText().toString());
    }

    @Test
    public void notificationAccessRequestsAndHidesOnceHeld() {
        // An empty listener list means the app has no notification access, so the row shows.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "enabled_notification_listeners", "");
        ActivitySettings a = open();
        View row = a.findViewById(R.id.pref_notification_access);
        assertEquals(View.VISIBLE, row.getVisibility());
        click(a, R.id.pref_notification_access);
        // Latest first: the guide, then the system list for result 123.
        assertEquals(ActivityNotificationAccessGide.class.getName(),
                shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The second entry read is the system listener-settings request, made with request code
        // 123, whose result the screen handles.
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, request.intent.getAction());
        assertEquals(123, request.requestCode);

        // Came back without access: warned, row still there.
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        // A cancelled result shows the permission-error toast. After a resume the row is still
        // visible and unselected.
        assertToast(R.string.play_bar_permission_error);
        resume();
        assertEquals(View.VISIBLE, row.getVisibility());
        assertFalse(row.isSelected());

        // Listing this app's listener service, flattened to its component string, is what counts
        // as granted access. An OK result then selects the row, and the next resume hides the row
        // together with its divider.
        Settings.Secure.putString(a.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(a, EqualizerRemoteService.class).flattenToString());
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(row.isSelected());
        resume();
        assertEquals(View.GONE, row.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.notification_access_divider).getVisibility());
    }

    @Test
    public void notificationPermissionRowAsksAndHidesWhenGranted() {
        ActivitySettings a = open();
        View row = a.findViewById(R.id.pref_notification_use);
        assertEquals(View.VISIBLE, row.getVisibility());
        click(a, R.id.pref_notification_use);
        // The dialog's message fills the tip with "Notification". Confirming closes the dialog and
        // requests POST_NOTIFICATIONS with request code 32.
        assertEquals(a.getString(R.string.notification_permission_tip, "Notification"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(positive().isShowing());
        assertEquals(32, shadowOf(a).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);

        // Once the permission is granted, a resume hides the row and its divider.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        resume();
        assertEquals(View.GONE, row.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.pref_notification_use_divider).getVisibility());
    }

    @Test
    @Config(qualifiers = "fr")
    public void useEnglishSwitchesLocaleAndRebuildsNotification() {
        // The French qualifier sets the starting locale. The click switches both the application
        // resources and LifecycleHooks to English.
        ActivitySettings a = open();
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("fr", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        click(a, R.id.pref_use_english);
        assertEquals("en", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("en", LifecycleHooks.getAppLocale().getLanguage());
        // The click also starts EqualizerService with the notification-update action, so the
        // notification is rebuilt in the new language.
        Intent command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(EqualizerService.class.getName(), command.getComponent().getClassName());
        assertEquals("action_update_notification", command.getAction());
        // A reopened screen shows the row selected, so the choice is stored.
        assertTrue(open().findViewById(R.id.pref_use_english).isSelected());
    }
}
