/*
 * Drives the edge-lighting settings screen next to an open main screen under Robolectric. It
 * checks that the switch, the palette row and the play state together decide whether the main
 * screen's overlay shows, and in which colours. The pixel helpers render a view into a bitmap,
 * which needs the native graphics mode declared on the class, and compare colours by their summed
 * red, green and blue difference. The single test runs in a fixed order: music playing, switch on,
 * palette picked, play state toggled, drawer opened, switch off, then a fresh screen that reads
 * back the stored choice.
 */
package com.zenlelor.library.activity.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import app.base.core.util.PreferenceManager;
import app.bus.EventBus;
import lib.app.base.model.data.EdgeLightColorStore;
import lib.audio.base.event.PlayStateEvent;
import lib.main.app.feature.thread.BackgroundExecutor;

import com.zenlelor.library.activity.ActivityEdgeLighting;
import com.zenlelor.library.activity.EqualizerActivity;
import com.zenlelor.library.model.lighting.view.EdgeLightingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.Arrays;

import sound.amplifier.volume.booster.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The edge-lighting screen switches and colours the overlay of every open screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EdgeLightingTest {

    /** Palette 4 of the screen: two colours, so the ring is c0 at the right edge and c1 at the left. */
    public static final int C0 = 0xFF6A59F3;
    public static final int C1 = 0xFFFA4054;

    /** The colour drawn at (fx, fy) of the view's size. */
    public static int pixel(View v, float fx, int dx, float fy) {
        // The view is drawn fresh on each call, so the pixel shows its state at that moment. An fx
        // of 0 or 1 lands on the first or last column, and dx then moves inward, for example 2 or
        // -2 to sample just inside the ends.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b.getPixel((int) (fx * (v.getWidth() - 1)) + dx, (int) (fy * (v.getHeight() - 1)));
    }

    /**
     * Alpha is ignored: identical colours give 0, and each of the three channels can add up to
     * 255.
     */
    private static int distance(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b));
    }

    public static void assertColor(int expected, int actual) {
        // A total below 40 lets slight blending from antialiasing or gradients pass.
        assertTrue(String.format("expected %08x, was %08x", expected, actual), distance(expected, actual) < 40);
    }

    /** The light's line runs round the edge, turning with time: the colour must be on it somewhere. */
    private static void assertOnRing(int expected, View overlay) {
        Bitmap b = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(b));
        // Only the middle half of each side is scanned, one pixel in from the border, and the
        // closest match on any of the four sides counts. The test therefore passes wherever the
        // turning line happens to be.
        int best = Integer.MAX_VALUE;
        for (int y = b.getHeight() / 4; y < b.getHeight() * 3 / 4; y++) {
            best = Math.min(best, Math.min(distance(expected, b.getPixel(1, y)), distance(expected, b.getPixel(b.getWidth() - 2, y))));
        }
        for (int x = b.getWidth() / 4; x < b.getWidth() * 3 / 4; x++) {
            best = Math.min(best, Math.min(distance(expected, b.getPixel(x, 1)), distance(expected, b.getPixel(x, b.getHeight() - 2))));
        }
        assertTrue(String.format("%08x not on the edge", expected), best < 40);
    }

    public static void playMusic(boolean playing) {
        AudioManager am = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Sets the music-active flag that the shadow AudioManager reports to the app.
        shadowOf(am).setIsMusicActive(playing);
    }

    @Test
    public void edgeScreenSwitchesAndColoursOverlayWhileMusicPlays() throws InterruptedException {
        EqualizerActivity main = Robolectric.buildActivity(EqualizerActivity.class).setup().visible().get();
        EdgeLightingView overlay = main.getEdgeLightingView();
        // Music is marked active before the switch is turned on, so turning it on is enough to
        // show the overlay.
        playMusic(true);
        ActivityEdgeLighting edge = Robolectric.buildActivity(ActivityEdgeLighting.class).setup().visible().get();
        // With the preference still off, the overlay stays hidden even though music plays.
        assertEquals(View.GONE, overlay.getVisibility());

        // The click stores the preference and shows the overlays of both open screens at once.
        edge.findViewById(R.id.screens_edge_switch_row).performClick();
        assertTrue(PreferenceManager.getInstance().isEdgeLightingEnabled());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(View.VISIBLE, edge.getEdgeLightingView().getVisibility());

        edge.findViewById(R.id.screens_edge_palette_4).performClick();
        // Idling lets the work posted by the palette click run before the colours are read.
        ShadowLooper.idleMainLooper();
        assertTrue(edge.findViewById(R.id.screens_edge_palette_4).isSelected());
        assertEquals(Arrays.asList(C0, C1), EdgeLightColorStore.getInstance().getColors());
        // Both palette colours must appear somewhere on the overlay's border.
        assertOnRing(C0, overlay);
        assertOnRing(C1, overlay);
        View preview = edge.findViewById(R.id.screens_edge_preview);
        // The preview runs from C0 at its left end to C1 at its right, sampled at mid-height two
        // pixels inside each end.
        assertColor(C0, pixel(preview, 0f, 2, 0.5f));
        assertColor(C1, pixel(preview, 1f, -2, 0.5f));

        // The overlay follows the play state while the preference is on.
        EventBus.getInstance().post(new PlayStateEvent(false));
        // Visibility is checked as soon as post returns, so the overlay must react during delivery
        // of the event.
        assertEquals(View.GONE, overlay.getVisibility());
        EventBus.getInstance().post(new PlayStateEvent(true));
        assertEquals(View.VISIBLE, overlay.getVisibility());

        // The drawer previews the picked colours.
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        View drawerPreview = main.findViewById(R.id.color_preView);
        // Opening animates (the drawer scrolls as it draws); the colours load on BackgroundExecutor.
        View decor = main.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Thirty frames 50 ms apart advance the clock by 1.5 seconds. Each frame is drawn so that
        // the drawer's scroll animation progresses and completes.
        for (int i = 0; i < 30; i++) {
            decor.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        CountDownLatch loaded = new CountDownLatch(1);
        // The latch counts down from a task queued on BackgroundExecutor after the colour load,
        // with a wait of up to five seconds. Idling the main looper afterwards lets results posted
        // back to the main thread reach the drawer preview.
        BackgroundExecutor.execute(loaded::countDown);
        assertTrue(loaded.await(5, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper();
        assertColor(C0, pixel(drawerPreview, 0f, 2, 0.5f));
        assertColor(C1, pixel(drawerPreview, 1f, -2, 0.5f));

        edge.findViewById(R.id.screens_edge_switch_row).performClick();
        // Turning the switch off hides the overlay, and a later playing event no longer brings it
        // back.
        assertFalse(PreferenceManager.getInstance().isEdgeLightingEnabled());
        assertEquals(View.GONE, overlay.getVisibility());
        EventBus.getInstance().post(new PlayStateEvent(true));
        assertEquals(View.GONE, overlay.getVisibility());

        // A reopened screen shows the stored choice.
        ActivityEdgeLighting again = Robolectric.buildActivity(ActivityEdgeLighting.class).setup().get();
        assertTrue(again.findViewById(R.id.screens_edge_palette_4).isSelected());
        assertFalse(((androidx.appcompat.widget.SwitchCompat) again.findViewById(R.id.screens_edge_switch)).isChecked());
    }
}
