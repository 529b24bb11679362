/*
 * Robolectric tests for the rules behind the volume controls. A VolumeChangeEvent on the shared
 * EventBus carries a volume, a boost and a source code, and each on-screen control ignores events
 * from its own source while the others follow. Tests drive the EqualizerController singleton
 * directly and read the real music stream through AudioManager. Events are collected through the
 * @Subscribe methods, but only once a test registers this instance. The controller and theme
 * outlive a single test, so tearDown unregisters and resets the theme, and two tests clear the
 * controller's static instance to act as a later launch that reloads stored values.
 */
package app.equalizer.core.manager;

import android.Manifest;
import android.content.Context;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.os.Vibrator;
import android.view.View;

import com.zenlelor.library.activity.EqualizerActivity;
import com.zenlelor.library.view.HorizontalSeekBar;
import com.zenlelor.library.view.SeekBarBoosterView2;
import com.zenlelor.library.view.rotate.RotateView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import app.bus.EventBus;
import app.equalizer.core.audio.visualizer.FrameDataListener;
import app.equalizer.core.event.FrameData;
import app.equalizer.core.event.VisualizerStateEvent;
import app.equalizer.core.event.VolumeChangeEvent;
import app.theme.ThemeApplier;
import lib.app.base.model.VibrationHelper;
import lib.app.base.model.prefs.VibrationPrefs;
import lib.bus.base.Subscribe;
import sound.amplifier.volume.booster.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the audio controls rest on: source filtering, preset matching, mute/restore, events, visualizer gating. */
@RunWith(RobolectricTestRunner.class)
public class AudioRulesTest {
    /**
     * Preset item ids in preset order, so an index into this array is the same preset index that
     * VolumePresets.indexOf returns and that selected() reports.
     */
    private static final int[] ITEMS = {R.id.volume_item_0, R.id.volume_item_1, R.id.volume_item_2, R.id.volume_item_3,
            R.id.volume_item_4, R.id.volume_item_5, R.id.volume_item_6, R.id.volume_item_7};

    private final List<Object> events = new ArrayList<>();

    @After
    public void tearDown() {
        // The bus is a singleton, so an instance left registered would keep collecting events
        // posted by later tests.
        EventBus.getInstance().unregister(this);
        // eachControlSkipsTheChangesItMade leaves the singleton on its last theme, and activities
        // built afterwards would inflate with that theme.
        ThemeApplier.getInstance().setTheme("theme_01");
    }

    @Subscribe
    public void onVolumeChanged(VolumeChangeEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onVisualizerStateChanged(VisualizerStateEvent event) {
        events.add(event);
    }

    private static EqualizerController controller() {
        return EqualizerController.getInstance();
    }

    private static int stream() {
        // The controller writes this stream in applyChanges. In these tests a volume of 0.6 reads
        // back as 9 and full volume as 15.
        AudioManager am = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        return am.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    private static int dial(View v) {
        // Depending on the theme, the amplifier view is either a booster view with a public
        // progress field or a RotateView; any other view type fails the cast.
        return v instanceof SeekBarBoosterView2 ? ((SeekBarBoosterView2) v).progress : ((RotateView) v).getProgress();
    }

    /** Index of the single selected preset item, -1 for none. */
    private static int selected(EqualizerActivity a) {
        int index = -1;
        for (int i = 0; i < ITEMS.length; i++) {
            if (a.findViewById(ITEMS[i]).isSelected()) {
                // Fails the test as soon as a second item is selected, so every call also checks
                // that the presets act as a single-choice group.
                assertEquals(-1, index);
                index = i;
            }
        }
        return index;
    }

    @Test
    public void eachControlSkipsTheChangesItMade() {
        for (String theme : new String[]{"theme_01", "theme_02", "theme_03", "theme_04", "theme_05", "theme_06"}) {
            ThemeApplier.getInstance().setTheme(theme);
            EqualizerActivity a = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
            // Drains posted view setup so the activity's controls are bound before events reach
            // them.
            ShadowLooper.idleMainLooper();
            View amp = a.findViewById(R.id.equalizer_amplifier);
            HorizontalSeekBar bar = a.findViewById(R.id.volume_boost_progress);
            EventBus bus = EventBus.getInstance();

            // Source 0 is a resync. Volume 0 and boost 0 match preset 0, and the left volume icon
            // shows selected at zero volume.
            bus.post(VolumeChangeEvent.create(0f, 0f, 0));
            assertEquals(theme, 0, selected(a));
            assertTrue(theme, a.findViewById(R.id.volume_icon_left).isSelected());
            // 4 (bar): the bar keeps its place, dial and group follow.
            bus.post(VolumeChangeEvent.create(1f, 0.6f, 4));
            // Volume 1 would move the bar to 100, but the event came from the bar, so it stays at
            // 0. The dial shows boost 0.6 as 60, and the pair (1, 0.6) matches preset 6.
            assertEquals(theme, 0, bar.getProgress());
            assertEquals(theme, 60, dial(amp));
            assertEquals(theme, 6, selected(a));
            assertFalse(theme, a.findViewById(R.id.volume_icon_left).isSelected());
            // 6 (dial or booster): dial and bar keep theirs; no preset matches.
            bus.post(VolumeChangeEvent.create(0.5f, 0.3f, 6));
            assertEquals(theme, 60, dial(amp));
            assertEquals(theme, 0, bar.getProgress());
            assertEquals(theme, -1, selected(a));
            // 7 (preset group): the group keeps its selection.
            bus.post(VolumeChangeEvent.create(0.25f, 0f, 7));
            // The dial drops to 0 for boost 0, and the bar moves to 25 for volume 0.25.
            assertEquals(theme, 0, dial(amp));
            assertEquals(theme, 25, bar.getProgress());
            assertEquals(theme, -1, selected(a));
            // 100 (mute icon) and 0 (resync) move every control.
            bus.post(VolumeChangeEvent.create(0.75f, 0f, 100));
            assertEquals(theme, 75, bar.getProgress());
            assertEquals(theme, 3, selected(a));
        }
    }

    @Test
    public void presetsMatchWithinToleranceElseMinusOne() {
        // Each row is a {volume, boost} pair. Row 0 must be all zero, and row 7 holds the largest
        // boost.
        float[][] presets = VolumePresets.defaultPresets;
        assertEquals(8, presets.length);
        assertEquals(0f, presets[0][0] + presets[0][1], 0f);
        for (int i = 0; i < presets.length; i++) {
            assertEquals(i, VolumePresets.indexOf(presets[i][0], presets[i][1], presets));
            // Moving volume down and boost up by 0.004 still finds the same preset, so the match
            // tolerance is at least that wide on each axis.
            assertEquals(i, VolumePresets.indexOf(presets[i][0] - 0.004f, presets[i][1] + 0.004f, presets));
            assertTrue(i == 7 || presets[i][1] < presets[7][1]);
        }
        // These three pairs fall between presets and must yield -1 rather than the nearest one.
        assertEquals(-1, VolumePresets.indexOf(0.25f, 0.05f, presets));
        assertEquals(-1, VolumePresets.indexOf(0.3f, 0f, presets));
        assertEquals(-1, VolumePresets.indexOf(1f, 0.45f, presets));
    }

    @Test
    public void muteKeepsTheLevelAndVolumeChangesPostTheirSource() {
        // Registered first so that the volume, mute and boost changes below are all captured.
        EventBus.getInstance().register(this);
        EqualizerController c = controller();
        // setVolume only stages the change; the stream reads 9 only after applyChanges writes it
        // and posts the event.
        c.setVolume(0.6f, 4);
        c.applyChanges(false, false, false);
        assertEquals(9, stream());
        // mute is handed the current level as the value to remember, which is why 0.6 is still
        // reported after the stream falls to 0.
        c.mute(c.getVolume(), 100);
        c.applyChanges(false, false, false);
        assertEquals(0, stream());
        assertEquals(0.6f, c.getVolumeBeforeMute(), 0f);
        c.setBoost(0.4f, true, 6);
        // Two applies follow one setBoost. The first posts source 6 and the second posts source 0,
        // so a source is used once and a later apply with nothing new posts as a resync.
        c.applyChanges(false, false, false);
        c.applyChanges(false, false, false);
        // One event each for volume, mute, boost and the resync.
        assertEquals(4, events.size());
        int[] sources = {4, 100, 6, 0};
        for (int i = 0; i < sources.length; i++) {
            assertEquals(sources[i], ((VolumeChangeEvent) events.get(i)).getSource());
        }
        assertEquals(0.4f, ((VolumeChangeEvent) events.get(3)).getBoost(), 0f);

        // Volume keys clamp at the ends of the stream's range.
        c.adjustVolume(false, 1);
        // Lowering by 1 from 0 stays at 0 instead of going negative.
        assertEquals(0, stream());
        c.adjustVolume(true, 20);
        // Raising by 20 from 0 stops at 15, and the controller's volume reads exactly 1.
        assertEquals(15, stream());
        assertEquals(1f, c.getVolume(), 0f);

        // A later launch (a new controller) finds the stored boost and the level before the mute.
        ReflectionHelpers.setStaticField(EqualizerController.class, "instance", null);
        // Clearing the static instance makes getInstance build a new controller, which must reload
        // boost 0.4 and the pre-mute level 0.6 from storage.
        assertEquals(0.4f, controller().getBoost(), 0f);
        assertEquals(0.6f, controller().getVolumeBeforeMute(), 0f);
    }

    @Test
    public void muteIconAtZeroRestoresTheDefaultLevelOnFreshInstall() {
        EqualizerActivity a = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // A fresh install starts with the music stream at 0.
        assertEquals(0, stream());
        a.findViewById(R.id.volume_icon_left).performClick();
        // Nothing was muted before, so tapping the mute icon at zero falls back to a level of 8.
        assertEquals(8, stream());
    }

    @Test
    public void visualizerRunsOnlyWithSwitchListenerAndPermission() {
        EventBus.getInstance().register(this);
        EqualizerController c = controller();
        final List<float[]> frames = new ArrayList<>();
        FrameDataListener listener = new FrameDataListener() {
            @Override
            public void onFrameData(FrameData frame) {
                frames.add(frame.getData());
            }
        };
        // A listener alone is not enough; the Visualizer field stays null while the switch is off
        // and the permission is missing.
        c.registerListener(listener);
        assertNull(ReflectionHelpers.getField(c, "visualizer"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Turning the switch off first posts a disabled state event, so events[0] is off and
        // events[1] is on.
        c.setVisualizerEnabled(false, true);
        assertFalse(((VisualizerStateEvent) events.get(0)).isEnabled());
        c.setVisualizerEnabled(true, true);
        assertTrue(((VisualizerStateEvent) events.get(1)).isEnabled());
        // With the listener, the permission and the switch all in place, enabling creates the
        // Visualizer, which is read straight from the private field.
        Visualizer visualizer = ReflectionHelpers.getField(c, "visualizer");
        assertNotNull(visualizer);
        ShadowVisualizer shadow = Shadow.extract(visualizer);
        shadow.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                fft[0] = -128; // DC
                fft[1] = 64;   // Nyquist
                fft[2] = 100;  // bin 1: re 100, im 100 (clipped to 1)
                fft[3] = 100;
                fft[4] = 30;   // bin 2: re 30, im 40 -> 50/128
                fft[5] = 40;
                return Visualizer.SUCCESS;
            }
        });
        // Delivers one captured frame through the controller to the listener as floats.
        shadow.triggerDataCapture();
        float[] data = frames.get(0);
        assertTrue(data.length >= 40);
        // DC magnitude 128/128 gives 1, and it is placed first.
        assertEquals(1f, data[0], 1e-6f);
        // Nyquist 64/128 gives 0.5, placed last.
        assertEquals(0.5f, data[data.length - 1], 1e-6f);
        // sqrt(100² + 100²) ≈ 141, which exceeds 128 and is clipped to 1.
        assertEquals(1f, data[1], 1e-6f);
        // sqrt(30² + 40²) = 50, so bin 2 is 50/128.
        assertEquals(50 / 128f, data[2], 1e-6f);

        // The stored switch survives a new controller; the last listener leaving stops the capture.
        ReflectionHelpers.setStaticField(EqualizerController.class, "instance", null);
        assertTrue(controller().isVisualizerEnabled());
        // c is the old instance; removing its only listener releases the Visualizer even though
        // the switch stays on.
        c.unregisterListener(listener);
        assertNull(ReflectionHelpers.getField(c, "visualizer"));
    }

    @Test
    public void vibrationTicksOnlyWhileItsSwitchIsOn() {
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        VibrationHelper.getInstance().vibrate();
        // The switch is off by default, so vibrate does nothing.
        assertFalse(shadowOf(vibrator).isVibrating());
        // setEnabled stores through VibrationPrefs, and later vibrate calls read that stored
        // value.
        VibrationHelper.getInstance().setEnabled(true);
        assertTrue(VibrationPrefs.isEnabled());
        VibrationHelper.getInstance().vibrate();
        assertTrue(shadowOf(vibrator).isVibrating());
    }
}
