/*
 * Robolectric tests for the screens: theme guide, main screen permission flow and drawer, theme
 * screen, tablet variants and rotation. Helpers build the main screen, advance the main looper's
 * fake clock, draw frames so the drawer's slide finishes, wait for theme lists built on
 * BackgroundExecutor, and press buttons on the latest AlertDialog. PreferenceManager and
 * EqualizerController singletons carry state between the steps of a test, and forgetTheme clears
 * the ThemeApplier static after each test.
 */
package com.zenlelor.library.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlelor.library.activity.ipad.ActivitySettingsIpad;
import com.zenlelor.library.activity.ipad.ActivityThemeIpad;
import com.zenlelor.library.activity.ipad.EqualizerActivityIpad;
import com.zenlelor.library.activity.volume.ControlFragment;
import com.zenlelor.library.activity.volume.SidebarFragment;
import com.zenlelor.library.activity.volume.VolumeBoosterFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import app.base.core.util.PreferenceManager;
import app.equalizer.core.manager.EqualizerController;
import app.theme.ThemeApplier;
import lib.app.base.model.prefs.VibrationPrefs;
import lib.main.app.feature.thread.BackgroundExecutor;
import sound.amplifier.volume.booster.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Theme guide, main screen, drawer rows, theme screen, tablets, rotation. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static final String RECORD = Manifest.permission.RECORD_AUDIO;

    /** ThemeApplier keeps its theme in a static, which a new process would not carry over from the last test. */
    @After
    public void forgetTheme() throws Exception {
        // Reflection nulls the private static, so the next getInstance call builds a new applier.
        Field f = ThemeApplier.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private static void idle() {
        // One second of fake time runs delayed main-thread posts such as dialog clicks and
        // fragment commits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Draws frames while the clock runs, so the drawer's slide (driven from draw) settles. */
    private static void frames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The decor must already be laid out; Bitmap.createBitmap throws on a zero width or
        // height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Thirty draws, 50 ms apart, cover 1.5 s of the slide.
        for (int i = 0; i < 30; i++) {
            decor.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Waits for the theme lists built on BackgroundExecutor, then lets the grid lay out. */
    private static RecyclerView grid(Activity activity) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // Queues a task behind the theme-list work and blocks until it runs. This relies on the
        // executor running tasks in order.
        BackgroundExecutor.execute(done::countDown);
        done.await();
        // Lets the results posted back to the main thread bind and the grid lay out.
        idle();
        return activity.findViewById(R.id.recyclerview);
    }

    private static View item(RecyclerView grid, int position) {
        // Returns null for positions not yet bound, which throws here. This is why the
        // theme-screen test uses a tall screen.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean checked(RecyclerView grid, int position) {
        return item(grid, position).findViewById(R.id.theme_check).getVisibility() == View.VISIBLE;
    }

    private static EqualizerActivity main(boolean permission) {
        if (permission) {
            // Granted before building so the activity sees the permission during setup and shows
            // no request dialog.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD);
        }
        EqualizerActivity main = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        idle();
        return main;
    }

    private static void clickDialog(int which) {
        // The latest dialog must be an AlertDialog that is still showing, otherwise the cast or
        // the assertion fails.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(which).performClick();
        idle();
    }

    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Returns null when nothing was started, which lets tests assert that a start is deferred.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void guideTapAppliesThemeAndBackKeepsFlag() throws Exception {
        ThemeApplier.getInstance().setTheme("theme_01");
        ActivityThemeGuide guide = Robolectric.buildActivity(ActivityThemeGuide.class).setup().get();
        RecyclerView grid = grid(guide);
        assertTrue(checked(grid, 0));

        // Cell 2 maps to theme_03. The tap updates both the applier and the stored key, and it
        // moves the check mark.
        item(grid, 2).performClick();
        idle();
        assertEquals("theme_03", ThemeApplier.getInstance().getTheme().getThemeKey());
        assertEquals("theme_03", PreferenceManager.getInstance().getThemeKey());
        assertTrue(checked(grid, 2));
        assertFalse(checked(grid, 0));

        // Back finishes without starting anything and leaves the guide flag set, so the guide
        // shows again on the next launch.
        guide.onBackPressed();
        assertTrue(guide.isFinishing());
        assertNull(next(guide));
        assertTrue(PreferenceManager.getInstance().isShowThemeGuide());
    }

    @Test
    public void firstLaunchAsksForRecordAudioAndGrantEnablesEqualizer() {
        EqualizerActivity main = main(false);
        // Without RECORD_AUDIO the controls and sidebar fragments are still placed, but the
        // equalizer stays off.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_control_container) instanceof ControlFragment);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_menu_container) instanceof SidebarFragment);
        assertFalse(EqualizerController.getInstance().isEnabled());

        // The positive button of the explanation dialog triggers the system permission request.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(RECORD, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD);
        // The grant is recorded in the shadow before the result is delivered with the activity's
        // request code. The equalizer then turns on and the first-request flag clears.
        main.onRequestPermissionsResult(12580, new String[]{RECORD}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(EqualizerController.getInstance().isEnabled());
        assertFalse(PreferenceManager.getInstance().isFirstPermissionRequest());
    }

    @Test
    public void deniedRecordAudioOffersAppSettingsAndStateFollowsOnReturn() {
        EqualizerActivity main = main(false);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        main.onRequestPermissionsResult(12580, new String[]{RECORD}, new int[]{PackageManager.PERMISSION_DENIED});
        // After a denial, the dialog offering app settings is the latest one.
        Dialog appSettings = ShadowDialog.getLatestDialog();
        // A later launch asks no more, and the equalizer stays off without the permission.
        main(false);
        // The same dialog is still the latest, so the second launch raised no new request.
        assertSame(appSettings, ShadowDialog.getLatestDialog());
        assertFalse(EqualizerController.getInstance().isEnabled());

        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Peeked without consuming, so the next call can still read the request code of the same
        // start.
        Intent settings = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(12580, shadowOf(main).getNextStartedActivityForResult().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD);
        // Only the permission state counts on return; even RESULT_CANCELED turns the equalizer on
        // once the permission is granted.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(EqualizerController.getInstance().isEnabled());
    }

    @Test
    public void drawerFollowsMenuKeyNavigationAndBack() {
        EqualizerActivity main = main(true);
        DrawerLayout drawer = main.getDrawerLayout();
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        // The menu key toggles the drawer: the first press opens it and the second closes it.
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        frames(main);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        frames(main);
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        Toolbar toolbar = main.findViewById(R.id.library_toolbar);
        ArrayList<View> nav = new ArrayList<>();
        // The navigation button has no id of its own, so it is found by the toolbar's navigation
        // content description.
        toolbar.findViewsWithText(nav, toolbar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        nav.get(0).performClick();
        frames(main);
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        // The first back closes the open drawer and keeps the activity; the second finishes it.
        main.onBackPressed();
        frames(main);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private static EqualizerActivity drawerOpen(boolean permission) {
        // Clearing the first-request flag keeps the permission dialog from covering the drawer.
        PreferenceManager.getInstance().setFirstPermissionRequest(false);
        EqualizerActivity main = main(permission);
        main.openDrawer();
        frames(main);
        return main;
    }

    @Test
    public void drawerSwitchesStoreVibrationAndVisualizer() {
        EqualizerActivity main = drawerOpen(false);
        SwitchCompat vibration = main.findViewById(R.id.sliding_vibration_switch);
        // The stored vibration value may carry over from earlier steps, so the toggle is checked
        // against its starting value.
        boolean was = VibrationPrefs.isEnabled();
        main.findViewById(R.id.sliding_vibration).performClick();
        assertEquals(!was, vibration.isChecked());
        assertEquals(!was, VibrationPrefs.isEnabled());

        SwitchCompat visualizer = main.findViewById(R.id.sliding_visualizer_switch);
        // Enabling through the controller also checks the drawer switch, so the switch follows the
        // controller's state.
        EqualizerController.getInstance().setVisualizerEnabled(true, true);
        assertTrue(visualizer.isChecked());
        main.findViewById(R.id.sliding_visualizer).performClick();
        assertFalse(EqualizerController.getInstance().isVisualizerEnabled());
        assertFalse(visualizer.isChecked());

        // Turning it on without RECORD_AUDIO only asks for it.
        main.findViewById(R.id.sliding_visualizer).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(RECORD, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(visualizer.isChecked());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD);
        main.findViewById(R.id.sliding_visualizer).performClick();
        assertTrue(EqualizerController.getInstance().isVisualizerEnabled());
    }

    @Test
    public void drawerRowsReachTheirTargets() {
        EqualizerActivity main = drawerOpen(true);
        // Edge lighting and theme screens open once the drawer has closed.
        int[] rows = {R.id.sliding_lighting, R.id.sliding_theme};
        Class<?>[] targets = {ActivityEdgeLighting.class, ActivityTheme.class};
        for (int i = 0; i < rows.length; i++) {
            main.openDrawer();
            frames(main);
            main.findViewById(rows[i]).performClick();
            // Nothing starts on the click; the target starts only after the drawer's close has run
            // its frames.
            assertNull(next(main));
            frames(main);
            assertFalse(main.getDrawerLayout().isDrawerVisible(Gravity.START));
            assertEquals(targets[i].getName(), next(main));
        }
        main.findViewById(R.id.sliding_setting).performClick();
        // Settings opens right away, with no wait for the drawer.
        assertEquals(ActivitySettings.class.getName(), next(main));

        main.findViewById(R.id.sliding_rate_for_us).performClick();
        // The rate row sends an ACTION_VIEW intent whose data names this app's package.
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + main.getPackageName(), rate.getDataString());

        // Hot apps and the toolbar's gift button open the app wall, which has no new apps to count.
        View count = main.findViewById(R.id.main_gift_count);
        // Hidden because the app wall has no new apps to count.
        assertEquals(View.GONE, count.getVisibility());
        main.findViewById(R.id.sliding_hot_app).performClick();
        ((View) count.getParent()).performClick();
        // Each of the two entries shows one toast.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void quitAsksThenExitEndsTheApp() {
        EqualizerActivity main = drawerOpen(true);
        main.findViewById(R.id.sliding_quit).performClick();
        // The negative button keeps the app running, and only the positive one finishes it.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());

        main.findViewById(R.id.sliding_quit).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    /** A tall phone binds all six cells before the tap; closing the screen detaches the grid. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void themeScreenTapAppliesAtOnceAndMainScreenFollows() throws Exception {
        ThemeApplier.getInstance().setTheme("theme_01");
        EqualizerActivity main = main(true);
        ActivityController<ActivityTheme> controller = Robolectric.buildActivity(ActivityTheme.class).setup();
        ActivityTheme screen = controller.get();
        RecyclerView grid = grid(screen);
        // The test expects cell 4 to be checked when the screen opens.
        assertTrue(checked(grid, 4));

        item(grid, 2).performClick();
        idle();
        assertEquals("theme_03", ThemeApplier.getInstance().getTheme().getThemeKey());
        assertTrue(checked(grid, 2));
        assertFalse(checked(grid, 4));
        // The tap reaches the already open main screen: it swaps in VolumeBoosterFragment, and
        // both backgrounds take the theme's secondary colour.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof VolumeBoosterFragment);
        int colour = ThemeApplier.getInstance().getTheme().getSecondaryColor();
        assertEquals(colour, ((ColorDrawable) main.findViewById(R.id.main_drawer_layout).getBackground()).getColor());
        assertEquals(colour, ((ColorDrawable) screen.getLayoutView().getBackground()).getColor());
        assertEquals(6, grid.getChildCount());
        // Tears the theme screen down so its grid detaches.
        controller.pause().stop().destroy();
    }

    @Test
    @Config(qualifiers = "sw720dp-w720dp-h1280dp")
    public void tabletStartsOpenIpadScreensThatWorkAsTheBaseOnes() throws Exception {
        Activity from = Robolectric.buildActivity(ActivityWelcome.class).get();
        // At sw720dp each start helper opens the tablet variant of its screen.
        EqualizerActivity.start(from);
        Intent mainIntent = shadowOf(from).getNextStartedActivity();
        assertEquals(EqualizerActivityIpad.class.getName(), mainIntent.getComponent().getClassName());
        ActivitySettings.start(from);
        assertEquals(ActivitySettingsIpad.class.getName(), next(from));
        ActivityTheme.start(from);
        Intent themeIntent = shadowOf(from).getNextStartedActivity();
        assertEquals(ActivityThemeIpad.class.getName(), themeIntent.getComponent().getClassName());

        ThemeApplier.getInstance().setTheme("theme_01");
        // The permission dialog is skipped so the tablet main screen is ready before the theme
        // tap.
        PreferenceManager.getInstance().setFirstPermissionRequest(false);
        EqualizerActivity main = Robolectric.buildActivity(EqualizerActivityIpad.class, mainIntent).setup().get();
        ActivityTheme screen = Robolectric.buildActivity(ActivityThemeIpad.class, themeIntent).setup().get();
        item(grid(screen), 2).performClick();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof VolumeBoosterFragment);
    }

    @Test
    public void themeLayoutsReinflateOnRotationKeepingTheirViewsBound() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD);
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        for (int theme = 1; theme <= 6; theme++) {
            // Each theme starts in portrait, then rotates to landscape and back, so both layouts
            // are inflated again for every theme.
            RuntimeEnvironment.setQualifiers("port");
            ThemeApplier.getInstance().setTheme("theme_0" + theme);
            ActivityController<EqualizerActivity> controller = Robolectric.buildActivity(EqualizerActivity.class).setup();
            idle();
            for (String orientation : new String[]{"land", "port"}) {
                RuntimeEnvironment.setQualifiers(orientation);
                controller.configurationChange();
                idle();
                EqualizerActivity main = controller.get();
                LinearLayout content = (LinearLayout) ((ViewGroup) main.findViewById(R.id.equalizer_volume_root)).getChildAt(0);
                // The first child of the root runs horizontal in landscape and vertical in
                // portrait.
                assertEquals(orientation.equals("land") ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL, content.getOrientation());
                // The mute icon of the new layout is bound: a tap mutes the music stream.
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
                // The stream is set to 5 and the controller refreshed so it reads the new level;
                // the tap dropping the stream to 0 then proves the new layout's icon is bound.
                EqualizerController.getInstance().refresh();
                content.findViewById(R.id.volume_icon_left).performClick();
                assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            }
        }
    }
}
