/*
 * Robolectric tests for the play/pause control of EqualizerActivity when tapped before playback.
 * The tap either launches an installed player at once or shows OpenPlayerDialog. install makes a
 * package look launchable in the shadow package manager. tapControlBar clicks the control, runs
 * pending main-thread work and returns any dialog fragment. Each test drives the activity only
 * through its views and checks the intents it starts. The player is either the built-in default
 * package or one stored in PreferenceManager.
 */
package app.dialog.player;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.base.core.util.PreferenceManager;

import com.zenlelor.library.activity.EqualizerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import sound.amplifier.volume.booster.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The control bar's tap before playback opens an installed player or the open-player dialog. */
@RunWith(RobolectricTestRunner.class)
public class OpenPlayerDialogTest {

    /**
     * The player package used when none is stored. The tests install it and also expect its store
     * page.
     */
    private static final String DEFAULT_PLAYER = "mediaplayer.mp3.audio.musicplayer";

    private static void install(EqualizerActivity activity, String pkg) {
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        // Adding a launcher activity with a MAIN/LAUNCHER filter is what makes the shadow package
        // manager treat the package as installed and openable.
        ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);
    }

    /** Taps the control bar and returns the dialog it showed, or null. */
    private static OpenPlayerDialog tapControlBar(EqualizerActivity activity) {
        // Clearing first means getNextStartedActivity afterwards returns only what this tap
        // started.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.equalizer_control_play_pause).performClick();
        // Click handlers may post work, and the dialog is added by a fragment transaction, so the
        // main looper is run until idle before looking for the dialog.
        ShadowLooper.idleMainLooper();
        // Returns the first OpenPlayerDialog found. Null means the tap opened a player directly or
        // did nothing.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof OpenPlayerDialog) {
                return (OpenPlayerDialog) f;
            }
        }
        return null;
    }

    private static EqualizerActivity main() {
        // setup takes the activity through create, start, resume and visible, so its views can be
        // clicked.
        return Robolectric.buildActivity(EqualizerActivity.class).setup().get();
    }

    @Test
    public void noPlayerOffersStoreAndOtherPlayers() {
        EqualizerActivity activity = main();
        OpenPlayerDialog dialog = tapControlBar(activity);
        View view = dialog.getView();
        // With no player installed, the dialog shows the download offer.
        assertEquals(View.VISIBLE, view.findViewById(R.id.open_player_download_ad).getVisibility());
        view.findViewById(R.id.open_player_download).performClick();
        // The download button must start a VIEW intent to the store page of DEFAULT_PLAYER.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + DEFAULT_PLAYER, store.getDataString());

        // "open other" opens the system's music app.
        dialog = tapControlBar(activity);
        dialog.getView().findViewById(R.id.open_player_other).performClick();
        Intent other = shadowOf(activity).getNextStartedActivity();
        // The intent for another player carries a selector with the music-app category, leaving
        // the choice of app to the system.
        assertTrue(other.getSelector().hasCategory(Intent.CATEGORY_APP_MUSIC));

        // Close only dismisses.
        dialog = tapControlBar(activity);
        dialog.getView().findViewById(R.id.open_player_close).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Any of the three conditions shows the dialog is gone or going, whatever state the
        // fragment has reached after idling.
        assertTrue(dialog.isRemoving() || dialog.getDialog() == null || !dialog.getDialog().isShowing());
    }

    @Test
    public void installedDefaultOrStoredPlayerOpensAtOnce() {
        EqualizerActivity activity = main();
        install(activity, DEFAULT_PLAYER);
        // No dialog appears, because the installed default opens at once.
        assertNull(tapControlBar(activity));
        assertEquals(DEFAULT_PLAYER, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        // Removing the default first means the launch below cannot come from the default.
        shadowOf(activity.getPackageManager()).removePackage(DEFAULT_PLAYER);
        install(activity, "com.example.player");
        // Storing the package is what makes the tap open it instead of showing the dialog.
        PreferenceManager.getInstance().setPlayerPackage("com.example.player");
        assertNull(tapControlBar(activity));
        assertEquals("com.example.player", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void dialogForStoredPlayerTurnsToOpenOnceItIsInstalled() {
        // Stored before the activity is built, so the first tap already targets this package.
        PreferenceManager.getInstance().setPlayerPackage("com.example.player");
        ActivityController<EqualizerActivity> controller = Robolectric.buildActivity(EqualizerActivity.class).setup();
        EqualizerActivity activity = controller.get();
        OpenPlayerDialog dialog = tapControlBar(activity);
        dialog.getView().findViewById(R.id.open_player_download).performClick();
        // While the stored player is missing, download leads to that player's store page rather
        // than the default's.
        assertEquals("market://details?id=com.example.player", shadowOf(activity).getNextStartedActivity().getDataString());

        // This tap leaves a dialog showing, which recreate must restore.
        dialog = tapControlBar(activity);
        // Installed from the store meanwhile; the restored dialog now offers to open it.
        install(activity, "com.example.player");
        // recreate destroys and rebuilds the activity, and the fragment manager restores the
        // dialog. The checks below expect the restored view to reflect the package installed in
        // the meantime.
        activity = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        OpenPlayerDialog restored = null;
        // The loop keeps the last match rather than stopping at the first.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof OpenPlayerDialog) {
                restored = (OpenPlayerDialog) f;
            }
        }
        View view = restored.getView();
        // The button label must switch to the open text, and the ad must be hidden.
        assertEquals(activity.getString(R.string.open_player_open),
                ((TextView) view.findViewById(R.id.open_player_download_text)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.open_player_download_ad).getVisibility());
        view.findViewById(R.id.open_player_download).performClick();
        // The button now launches the player itself.
        assertEquals("com.example.player", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }
}
