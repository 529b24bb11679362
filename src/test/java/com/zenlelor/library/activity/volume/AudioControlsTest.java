/*
 * Drives the main equalizer screen under every theme and checks audio results through Robolectric
 * shadows. These are the stream volume from AudioManager, the gain and enabled state of the
 * controller's LoudnessEnhancer read by reflection, visualizer data, dispatched media keys and
 * view selection. launch() grants RECORD_AUDIO, applies a theme and builds the screen, so each
 * loop iteration starts on its own theme, and the after-test hook sets theme_01 again for later
 * tests. Touch helpers send motion events through dispatchTouchEvent, so the views' own touch
 * handling sets the values. Preset items are found by index 0 to 7 inside the volume group
 * container.
 */
package com.zenlelor.library.activity.volume;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.Visualizer;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;

import com.zenlelor.library.activity.ActivityThemeGuide;
import com.zenlelor.library.activity.ActivityVolumeDialog;
import com.zenlelor.library.activity.EqualizerActivity;
import com.zenlelor.library.view.HorizontalSeekBar;
import com.zenlelor.library.view.SeekBarBoosterView2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSessionManager;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import app.base.core.dialog.VolumeWarningDialog;
import app.base.core.util.PreferenceManager;
import app.dialog.player.OpenPlayerDialog;
import app.equalizer.core.manager.EqualizerController;
import app.theme.ThemeApplier;
import sound.amplifier.volume.booster.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Volume bar, boost, presets, mute, visualizer, control bar and volume keys through the main screen
 * of every theme, read back from AudioManager, the enhancer and the views.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioControlsTest {
    /**
     * The per-theme tests run through these theme names, so every view id they look up must exist
     * in each theme's layout.
     */
    static final String[] THEMES = {"theme_01", "theme_02", "theme_03", "theme_04", "theme_05", "theme_06"};

    @After
    public void resetTheme() {
        ThemeApplier.getInstance().setTheme("theme_01");
    }

    static EqualizerActivity launch(String theme) {
        // RECORD_AUDIO is granted before the build; without it the controller stays disabled, as
        // the late-grant test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ThemeApplier.getInstance().setTheme(theme);
        EqualizerActivity activity = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        // Idling lets the setup work the screen posts finish before the test reads its views.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static AudioManager audio() {
        return (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
    }

    static int stream() {
        return audio().getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /** The app's real enhancer (Robolectric's effect shadow keeps its parameters). */
    static LoudnessEnhancer enhancer() {
        // Read from the controller's private field. A null value means the engine never created
        // the enhancer, so the test fails here early.
        LoudnessEnhancer enhancer = ReflectionHelpers.getField(EqualizerController.getInstance(), "loudnessEnhancer");
        assertNotNull(enhancer);
        return enhancer;
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event whose down time and event time are both now; it is recycled after
        // dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void drag(View view, float x0, float y0, float x1, float y1) {
        // Down, one move straight to the end point, then up, so the view sees a single jump with
        // no intermediate points.
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        touch(view, MotionEvent.ACTION_MOVE, x1, y1);
        touch(view, MotionEvent.ACTION_UP, x1, y1);
        ShadowLooper.idleMainLooper();
    }

    static void clickItem(Activity activity, int index) {
        item(activity, index).performClick();
        ShadowLooper.idleMainLooper();
    }

    static boolean itemSelected(Activity activity, int index) {
        return item(activity, index).isSelected();
    }

    static View item(Activity activity, int index) {
        // Index 0 to 7 selects one of the eight preset items within the volume group container;
        // any other index throws ArrayIndexOutOfBoundsException.
        int[] ids = {R.id.volume_item_0, R.id.volume_item_1, R.id.volume_item_2, R.id.volume_item_3,
                R.id.volume_item_4, R.id.volume_item_5, R.id.volume_item_6, R.id.volume_item_7};
        return activity.findViewById(R.id.volume_group_container).findViewById(ids[index]);
    }

    private static <T> T findFragment(Activity activity, Class<T> type) {
        // Returns the first added fragment of the given type, or null if there is none, for
        // example before a dialog opens.
        for (Fragment f : ((EqualizerActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    @Test
    public void volumeBarDragSetsStreamVolumeAndPresetFollows() {
        for (String theme : THEMES) {
            EqualizerActivity a = launch(theme);
            HorizontalSeekBar bar = a.findViewById(R.id.volume_boost_progress);
            // A drag at mid-height from the left edge to the right fills the bar, which sets the
            // music stream to 15 and selects preset 4. Dragging back empties it to 0 and selects
            // preset 0 and the mute icon.
            float y = bar.getHeight() / 2f;
            drag(bar, 0, y, bar.getWidth(), y);
            assertEquals(theme, 15, stream());
            assertTrue(theme, itemSelected(a, 4));
            drag(bar, bar.getWidth(), y, 0, y);
            assertEquals(theme, 0, stream());
            assertTrue(theme, itemSelected(a, 0) && a.findViewById(R.id.volume_icon_left).isSelected());
        }
    }

    @Test
    public void boostControlSetsEnhancerGain() {
        for (String theme : THEMES) {
            EqualizerActivity a = launch(theme);
            View dial = a.findViewById(R.id.equalizer_amplifier);
            // Some themes use the booster bar, dragged up half its track from its marker to
            // progress 50; the others use the round dial, dragged a quarter turn.
            if (dial instanceof SeekBarBoosterView2) {
                // The booster is grabbed at its marker, where the last frame drew it.
                dial.draw(new Canvas(Bitmap.createBitmap(dial.getWidth(), dial.getHeight(), Bitmap.Config.ARGB_8888)));
                Rect marker = ReflectionHelpers.getField(dial, "markerRect");
                float trackHeight = ReflectionHelpers.getField(dial, "trackHeight");
                drag(dial, marker.centerX(), marker.centerY(), marker.centerX(), marker.centerY() - trackHeight / 2);
                assertEquals(theme, 50, ((SeekBarBoosterView2) dial).progress);
            } else {
                // A quarter turn clockwise, from 12 to 3 o'clock, is 90 of the dial's 270 degrees.
                float cx = dial.getWidth() / 2f, cy = dial.getHeight() / 2f;
                drag(dial, cx, 0, dial.getWidth(), cy);
            }
            // The check also requires getBoost to equal the gain divided by 1500, so the booster's
            // 750 is a boost of 0.5.
            int expected = dial instanceof SeekBarBoosterView2 ? 750 : 495;
            assertEquals(theme, expected, Math.round(enhancer().getTargetGain()));
            assertTrue(theme, enhancer().getEnabled());
            assertEquals(theme, expected / 1500f, EqualizerController.getInstance().getBoost(), 0.001f);
            // Back to no boost: the enhancer switches off.
            EqualizerController.getInstance().setBoost(0, true, 0);
            EqualizerController.getInstance().applyChanges(false, false, false);
            assertFalse(theme, enhancer().getEnabled());
        }
    }

    @Test
    public void presetsSetVolumeAndBoostAndItemSevenAsksFirst() {
        for (String theme : THEMES) {
            // The warning is turned back on in each iteration, because confirming it further down
            // turns it off.
            PreferenceManager.getInstance().setVolumeWarningEnabled(true);
            EqualizerActivity a = launch(theme);
            // Preset 3 sets the stream to 11 with no boost.
            clickItem(a, 3);
            assertEquals(theme, 11, stream());
            assertEquals(theme, 0, Math.round(enhancer().getTargetGain()));

            // Preset 7 first opens the volume warning. Its negative button, button2, keeps the
            // volume at 11, preset 3 selected and the warning on.
            clickItem(a, 7);
            VolumeWarningDialog dialog = findFragment(a, VolumeWarningDialog.class);
            assertNotNull(theme, dialog);
            dialog.getView().findViewById(android.R.id.button2).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(theme, 11, stream());
            assertTrue(theme, itemSelected(a, 3) && !itemSelected(a, 7));
            assertTrue(theme, PreferenceManager.getInstance().isVolumeWarningEnabled());

            clickItem(a, 7);
            // The positive button, button1, applies preset 7: stream 15, enhancer gain 1500, and
            // the warning setting turned off.
            findFragment(a, VolumeWarningDialog.class).getView().findViewById(android.R.id.button1).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(theme, 15, stream());
            assertEquals(theme, 1500, Math.round(enhancer().getTargetGain()));
            assertTrue(theme, itemSelected(a, 7));
            assertFalse(theme, PreferenceManager.getInstance().isVolumeWarningEnabled());
        }
    }

    /** Declined at the first launch and granted later in the system settings: the next launch brings the boost back. */
    @Test
    public void launchAfterLateGrantTurnsTheEngineBackOn() {
        // The first build happens without RECORD_AUDIO, so the controller is disabled. launch()
        // then grants the permission and builds again, and the next preset click finds the
        // enhancer enabled.
        Robolectric.buildActivity(EqualizerActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertFalse(EqualizerController.getInstance().isEnabled());
        EqualizerActivity a = launch("theme_01");
        clickItem(a, 6);
        assertTrue(enhancer().getEnabled());
    }

    @Test
    public void volumeIconMutesAndSecondTapRestores() {
        for (String theme : THEMES) {
            EqualizerActivity a = launch(theme);
            // Preset 2 sets the volume to 8. The icon mutes to 0 and selects itself; a second tap
            // restores 8 and keeps preset 2 selected.
            clickItem(a, 2);
            View icon = a.findViewById(R.id.volume_icon_left);
            icon.performClick();
            assertEquals(theme, 0, stream());
            assertTrue(theme, icon.isSelected());
            icon.performClick();
            assertEquals(theme, 8, stream());
            assertFalse(theme, icon.isSelected());
            assertTrue(theme, itemSelected(a, 2));
        }
    }

    @Test
    public void visualizerFramesReachTheScreensVisualizers() {
        // Music is marked active for the whole loop, before any screen is launched.
        shadowOf(audio()).setIsMusicActive(true);
        for (String theme : THEMES) {
            EqualizerActivity a = launch(theme);
            // The shadow of the controller's visualizer is given a source that fills only two FFT
            // bytes.
            Visualizer visualizer = ReflectionHelpers.getField(EqualizerController.getInstance(), "visualizer");
            assertNotNull(theme, visualizer);
            ShadowVisualizer shadow = Shadow.extract(visualizer);
            shadow.setSource(new ShadowVisualizer.VisualizerSource() {
                @Override
                public int getFft(byte[] fft) {
                    // Bin 16 has re 64, im 0: magnitude 0.5; bin 39 has re 0, im -128: magnitude 1.
                    fft[32] = 64;
                    // Byte 2k holds the real part of bin k and byte 2k+1 its imaginary part, so
                    // bytes 32 and 79 are bin 16's real part and bin 39's imaginary part. Each
                    // magnitude is divided by 128.
                    fft[79] = -128;
                    return Visualizer.SUCCESS;
                }
            });
            // The spectrum is read without idling, so the captured frame must reach the left
            // visualizer view during this call.
            shadow.triggerDataCapture();
            float[] spectrum = ReflectionHelpers.getField(a.findViewById(R.id.equalizer_visualizer_left), "spectrum");
            assertEquals(theme, 0.5f, spectrum[16], 1e-6f);
            assertEquals(theme, 1f, spectrum[39], 1e-6f);
            // The neighbouring bin 17, left at zero, stays 0, and the view's level rises above
            // 0.9.
            assertEquals(theme, 0f, spectrum[17], 1e-6f);
            assertTrue(theme, ReflectionHelpers.<Float>getField(a.findViewById(R.id.equalizer_visualizer_left), "level") > 0.9f);

            // The sidebar switch off stops the capture.
            EqualizerController.getInstance().setVisualizerEnabled(false, true);
            assertNull(ReflectionHelpers.getField(EqualizerController.getInstance(), "visualizer"));
            EqualizerController.getInstance().setVisualizerEnabled(true, true);
        }
    }

    @Test
    public void controlBarSendsMediaKeysAndShowsTheTrack() {
        EqualizerActivity a = launch("theme_01");
        ShadowAudioManager shadowAudio = shadowOf(audio());
        View play = a.findViewById(R.id.equalizer_control_play_pause);

        // Before playback is seen a tap opens the player dialog and sends nothing.
        play.performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(findFragment(a, OpenPlayerDialog.class));
        assertTrue(shadowAudio.getDispatchedMediaKeyEvents().isEmpty());

        // A music app's session starts playing: play state and title/artist reach the bar.
        MediaController session = new MediaSession(RuntimeEnvironment.getApplication(), "player").getController();
        ShadowMediaController shadowSession = shadowOf(session);
        shadowSession.setMetadata(metadata("Song A", "Artist A"));
        shadowSession.setPlaybackState(new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1f).build());
        MediaSessionManager sessions = (MediaSessionManager) RuntimeEnvironment.getApplication().getSystemService(Context.MEDIA_SESSION_SERVICE);
        ShadowMediaSessionManager shadowSessions = Shadow.extract(sessions);
        shadowSessions.addController(session);
        ShadowLooper.idleMainLooper();
        assertEquals("Song A", ((TextView) a.findViewById(R.id.equalizer_control_title)).getText().toString());
        assertEquals("Artist A", ((TextView) a.findViewById(R.id.equalizer_control_artist)).getText().toString());
        assertTrue(play.isSelected());
        assertEquals(1, ((ViewFlipper) a.findViewById(R.id.equalizer_control_flipper)).getDisplayedChild());

        // With a session playing, each button sends a down and up pair of its media key through
        // AudioManager.
        play.performClick();
        a.findViewById(R.id.equalizer_control_previous).performClick();
        a.findViewById(R.id.equalizer_control_next).performClick();
        List<KeyEvent> keys = shadowAudio.getDispatchedMediaKeyEvents();
        int[] codes = new int[keys.size()];
        for (int i = 0; i < codes.length; i++) {
            // keyCode * 2 + action packs each event into one int. Down is action 0 and up is
            // action 1, so the down and up of each key become two adjacent values.
            codes[i] = keys.get(i).getKeyCode() * 2 + keys.get(i).getAction();
        }
        assertArrayEquals(new int[]{
                KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE * 2, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE * 2 + 1,
                KeyEvent.KEYCODE_MEDIA_PREVIOUS * 2, KeyEvent.KEYCODE_MEDIA_PREVIOUS * 2 + 1,
                KeyEvent.KEYCODE_MEDIA_NEXT * 2, KeyEvent.KEYCODE_MEDIA_NEXT * 2 + 1}, codes);

        // The track changes and the player pauses: the bar follows.
        shadowSession.executeOnMetadataChanged(metadata("Song B", "Artist B"));
        // Calling the registered callbacks directly updates the bar, with title Song B and the
        // play button cleared on pause.
        shadowSession.executeOnPlaybackStateChanged(new PlaybackState.Builder().setState(PlaybackState.STATE_PAUSED, 0, 0f).build());
        ShadowLooper.idleMainLooper();
        assertEquals("Song B", ((TextView) a.findViewById(R.id.equalizer_control_title)).getText().toString());
        assertFalse(play.isSelected());
    }

    @Test
    public void volumeKeysShowTheDialogAndStepTheVolume() {
        EqualizerActivity a = launch("theme_01");
        // The main screen consumes volume up, steps the stream to 1 and starts the volume dialog
        // screen, whose static flag then reports it as showing.
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(1, stream());
        Intent shown = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityVolumeDialog.class.getName(), shown.getComponent().getClassName());
        assertTrue(ActivityVolumeDialog.isShowing());

        ActivityVolumeDialog dialog = Robolectric.buildActivity(ActivityVolumeDialog.class, shown).setup().get();
        HorizontalSeekBar bar = dialog.findViewById(R.id.volume_dialog_seek_bar);
        // The dialog's bar maps the volume onto its max in fifteen steps, so volume 1 shows as max
        // / 15.
        assertEquals((int) (bar.getMax() / 15f), bar.getProgress());
        // A second key press while the panel shows steps again without opening another one.
        assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // Dialog up, main down, main up move the stream from 1 to 2, back to 1, then to 2, and
        // neither screen starts another activity.
        assertEquals(2, stream());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(shadowOf(dialog).getNextStartedActivity());
        // The bar shows two steps of max / 15. Finishing the dialog clears its showing flag.
        assertEquals((int) (bar.getMax() * 2 / 15f), bar.getProgress());
        dialog.finish();
        assertFalse(ActivityVolumeDialog.isShowing());

        // The theme guide keeps the system's handling.
        ActivityThemeGuide guide = Robolectric.buildActivity(ActivityThemeGuide.class).setup().get();
        // The theme guide leaves the key to the system, so the stream stays at 2 and no dialog
        // starts.
        guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(2, stream());
        assertNull(shadowOf(guide).getNextStartedActivity());
        assertFalse(ActivityVolumeDialog.isShowing());
    }

    private static MediaMetadata metadata(String title, String artist) {
        // Only the title and artist are set, which are the fields the bar is checked for.
        return new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, title)
                .putString(MediaMetadata.METADATA_KEY_ARTIST, artist).build();
    }
}
