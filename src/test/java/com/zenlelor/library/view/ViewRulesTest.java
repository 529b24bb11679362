/*
 * Exercises the app's custom views under Robolectric with native graphics, so measuring, drawing
 * and bitmap pixel reads are real. Each test inflates or builds a view, lays it out and rasterises
 * it with draw, then feeds it synthetic touches through touch. Every listener appends short tokens
 * to the shared log, and the assertions compare that sequence, so the order of callbacks is part
 * of what is checked. JUnit builds a fresh instance for each test, so log starts empty every time.
 * grab reads the log for a "start" token, so any listener used with it must log "start" when
 * tracking begins.
 */
package com.zenlelor.library.view;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.base.core.util.CustomToast;
import app.base.core.util.PreferenceManager;
import app.theme.ThemeApplier;

import com.zenlelor.library.activity.model.edge.ShapeSelectItemView;
import com.zenlelor.library.model.lighting.view.EdgeLightingView;
import com.zenlelor.library.view.edge.EdgeLightColorPreView;
import com.zenlelor.library.view.rotate.RotateView;
import com.zenlelor.library.view.visualizer.VisualizerView1;
import com.zenlelor.library.view.visualizer.VisualizerView2;
import com.zenlelor.library.view.visualizer.VisualizerView3;
import com.zenlelor.library.view.visualizer.VisualizerView4;
import com.zenlelor.library.view.visualizer.VisualizerView6;
import com.zenlelor.library.view.visualizer.VisualizerViewBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.AttributeSetBuilder;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sound.amplifier.volume.booster.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Rules the custom views rest on, through the views as the app's layouts inflate them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewRulesTest {

    /**
     * The Robolectric application for the current test; every context built here wraps it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Callback tokens in arrival order: progress as ev strings such as "50u", plus "start",
     * "stop", "sel3" and the like.
     */
    private final List<String> log = new ArrayList<>();

    /**
     * Wraps the context in AppTheme so theme attributes referenced by the layouts resolve; a null
     * parent means the root's layout params are not applied.
     */
    private View inflate(int layout) {
        return LayoutInflater.from(new ContextThemeWrapper(app, R.style.AppTheme)).inflate(layout, null);
    }

    /**
     * Measures at exactly w by h, lays out at the origin and paints into a fresh ARGB bitmap, so
     * pixel tests see the view as it would appear on screen.
     */
    private static Bitmap draw(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        // Bitmap.createBitmap rejects a zero width or height, so a view that measured itself to
        // nothing still gets a 1 by 1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Builds the event with the same down and event time and no meta state, dispatches it through
     * the normal touch path, then returns it to the pool.
     */
    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Encodes a progress callback as value plus origin, for example ev(30, false) gives "30p" and
     * ev(100, true) gives "100u".
     */
    private static String ev(int progress, boolean user) {
        return progress + (user ? "u" : "p");
    }

    /** Presses along a line through the view until the press grabs the thumb; returns that point. */
    private float[] grab(View v, boolean alongX, float fixed) {
        // Scans one pixel at a time; a press that misses the thumb is released before the next
        // step, so no half-open gesture is left behind.
        for (int i = 0; i < (alongX ? v.getWidth() : v.getHeight()); i++) {
            float x = alongX ? i : fixed;
            float y = alongX ? fixed : i;
            touch(v, MotionEvent.ACTION_DOWN, x, y);
            // The "start" token is the only sign that a press landed on the thumb; it is cleared
            // so callers see only the events that follow.
            if (log.contains("start")) {
                log.clear();
                return new float[]{x, y};
            }
            touch(v, MotionEvent.ACTION_UP, x, y);
        }
        // fail throws, so the null below is never returned.
        fail("thumb not found");
        return null;
    }

    /**
     * Takes alternating attribute names and values, for example attrs("cs05Max", "100") adds one
     * attribute; an odd count throws when the missing value is read.
     */
    private AttributeSet attrs(String... pairs) throws Exception {
        AttributeSetBuilder builder = Robolectric.buildAttributeSet();
        for (int i = 0; i < pairs.length; i += 2) {
            // Resolves the attribute id by reflection on R.attr, so a misspelt name fails with
            // NoSuchFieldException.
            builder.addAttribute(R.attr.class.getField(pairs[i]).getInt(null), pairs[i + 1]);
        }
        return builder.build();
    }

    @Test
    public void styleableArraysAreAscendingAndIndexedAsTheViewsRead() throws Exception {
        // Matches index fields whose attribute part carries a two-digit number, for example a
        // field ending "_sb04DisplayMin" must hold the value 4.
        Pattern name = Pattern.compile("Vs\\w+_[a-z]+(\\d\\d)[A-Z]\\w*");
        int checked = 0;
        for (Field f : R.styleable.class.getFields()) {
            // Only int arrays of the Vs styleables are checked for ascending order, since the
            // generated index fields assume sorted ids.
            if (f.getName().startsWith("Vs") && f.getType() == int[].class) {
                int[] ids = (int[]) f.get(null);
                int[] sorted = ids.clone();
                Arrays.sort(sorted);
                assertTrue(f.getName(), Arrays.equals(sorted, ids));
            }
            Matcher m = name.matcher(f.getName());
            if (m.matches()) {
                assertEquals(f.getName(), Integer.parseInt(m.group(1)), f.getInt(null));
                checked++;
            }
        }
        // The total of index fields that match the pattern; adding or removing a numbered
        // attribute means changing this sum.
        assertEquals(9 + 10 + 2 + 12 + 1 + 3, checked);
    }

    @Test
    public void horizontalSeekBarMapsTouchToProgressAndBackClampsAndFlagsUser() {
        HorizontalSeekBar bar = inflate(R.layout.fragment_volume_01_portrait).findViewById(R.id.volume_boost_progress);
        bar.setOnSeekBarChangeListener(new HorizontalSeekBar.OnSeekChangeListener() {
            public void onStartTrackingTouch(HorizontalSeekBar b) { log.add("start"); }
            public void onProgressChanged(HorizontalSeekBar b, int p, boolean user) { log.add(ev(p, user)); }
            public void onStopTrackingTouch(HorizontalSeekBar b) { log.add("stop"); }
        });
        draw(bar, 400, 40);
        // The first tap on a bare track jumps straight there and is logged as "50u", followed by
        // its own start and stop.
        touch(bar, MotionEvent.ACTION_DOWN, 200, 20);   // the track's middle: half of max
        touch(bar, MotionEvent.ACTION_UP, 200, 20);
        touch(bar, MotionEvent.ACTION_DOWN, 207, 20);   // 51 if tapped bare, but the thumb sits there: grabbed, no jump
        touch(bar, MotionEvent.ACTION_MOVE, 1200, 20);  // dragged past the end: clamped
        touch(bar, MotionEvent.ACTION_MOVE, 2400, 20);  // still at max: a user repeat is not reported
        touch(bar, MotionEvent.ACTION_MOVE, -5000, 20);
        touch(bar, MotionEvent.ACTION_UP, -5000, 20);
        // Set from code, so it is logged as "30p", not as a user change.
        bar.setProgress(30);
        assertEquals(Arrays.asList("50u", "start", "stop", "start", "100u", "0u", "stop", "30p"), log);
        bar.setStyleType(ThemeApplier.getInstance().getTheme());
        draw(bar, 400, 40);
        // After the direct set below and a second of looper time, the progress must still be 10,
        // so a direct set wins over the running animation.
        bar.setProgressAnimated(90, true);
        bar.setProgress(10);                            // a running animation must not overwrite it
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(10, bar.getProgress());
        // Lowering the max below the current progress of 10 pulls the progress down to the new
        // max.
        bar.setMax(5);
        assertEquals(5, bar.getProgress());
    }

    @Test
    public void horizontalSeekBarShowsItsDisplayRangeLabelWhilePressed() throws Exception {
        // Built from attributes only, so it has no track or thumb drawable, and whatever pixels
        // appear come from the range label.
        HorizontalSeekBar bare = new HorizontalSeekBar(app, attrs("sb00DisplayMax", "10", "sb04DisplayMin", "-10"));
        bare.setPressed(true);
        Bitmap b = draw(bare, 400, 40);                 // no track or thumb: only the label draws
        int drawn = 0;
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                // The top byte of an ARGB pixel is its alpha; any non-transparent pixel counts as
                // drawn.
                drawn += b.getPixel(x, y) >>> 24 == 0 ? 0 : 1;
            }
        }
        assertTrue(drawn > 20);
    }

    @Test
    public void rotateViewTurnsByAngleReportsOnlyUserTurnsAndToastsTheValue() {
        RotateView dial = inflate(R.layout.fragment_volume_01_portrait).findViewById(R.id.equalizer_amplifier);
        // The listener has no user flag, so every token is marked "u"; the final setProgress(120)
        // must add nothing.
        dial.setOnRotateChangedListener((view, progress) -> log.add(ev(progress, true)));
        dial.setCustomToast(new CustomToast(app));
        dial.setStyleType(ThemeApplier.getInstance().getTheme());
        draw(dial, 200, 200);
        dial.setProgress(50);
        touch(dial, MotionEvent.ACTION_DOWN, 100, 0);    // 12 o'clock
        // The dial spans 270 degrees for 0 to 100, so starting from 50, a 90 degree turn gives 50
        // + 90/270 × 100 = 83.3, shown as 83.
        touch(dial, MotionEvent.ACTION_MOVE, 200, 100);  // a quarter turn clockwise: +90 of 270 degrees
        assertEquals("83%", ShadowToast.getTextOfLatestToast());
        touch(dial, MotionEvent.ACTION_MOVE, 100, 200);  // past the end: held at 100
        touch(dial, MotionEvent.ACTION_MOVE, 0, 100);    // further on: nothing
        // Counting from the clamped 100 rather than the overshoot, a quarter turn back gives 100 -
        // 33.3 = 66.7, logged as 67, so rounding is to the nearest value.
        touch(dial, MotionEvent.ACTION_MOVE, 100, 200);  // back a quarter turn: off the end at once
        touch(dial, MotionEvent.ACTION_UP, 100, 200);
        dial.setProgress(120);
        assertEquals(Arrays.asList("83u", "100u", "67u"), log);
        // setProgress(120) is clamped to 100.
        assertEquals(100, dial.getProgress());
        draw(dial, 200, 200);
    }

    /** Drags the thumb (found at mid progress) far up and far down, then sets progress from code. */
    private void dragVertical(View v, int w, int h, boolean alongX, float fixed, int mid, int max, Runnable setMid) {
        // Progress is reset before the scan so the thumb sits at a known place, and the log is
        // cleared of that set's token.
        setMid.run();
        log.clear();
        draw(v, w, h);
        float[] p = grab(v, alongX, fixed);
        // Ten view heights up, then ten down: both overshoot the track, so the expected tokens are
        // max, then 0, both from the user, then stop and the coded mid.
        touch(v, MotionEvent.ACTION_MOVE, p[0], p[1] - 10 * h);
        touch(v, MotionEvent.ACTION_MOVE, p[0], p[1] + 10 * h);
        touch(v, MotionEvent.ACTION_UP, p[0], p[1] + 10 * h);
        setMid.run();
        assertEquals(v.getClass().getSimpleName(), Arrays.asList(ev(max, true), ev(0, true), "stop", ev(mid, false)), log);
    }

    @Test
    public void verticalSeekViewsDragUpToRaiseClampAndFlagUser() throws Exception {
        SeekBarEffect effect = new SeekBarEffect(app, attrs("se00ThumbBaseWidth", "12dp", "se01ThumbRatio", "3.4"));
        effect.setOnSeekBarChangeListener(new SeekBarEffect.OnEffectSeekListener() {
            public void onProgressChanged(SeekBarEffect s, int p, boolean user) { log.add(ev(p, user)); }
            public void onStartTrackingTouch(SeekBarEffect s) { log.add("start"); }
            public void onStopTrackingTouch(SeekBarEffect s) { log.add("stop"); }
        });
        // Width 120 and height 400, with x fixed at 60 so the vertical scan runs down the centre,
        // where the thumb should be; this bar runs 0 to 1000.
        dragVertical(effect, 120, 400, false, 60, 500, 1000, () -> effect.setProgress(500));

        SeekBarBoosterView booster = new SeekBarBoosterView(app, attrs());
        booster.setOnSeekBarChangeListener(new SeekBarBoosterView.BoosterListener() {
            public void onStartTrackingTouch(SeekBarBoosterView s) { log.add("start"); }
            public void onProgressChanged(SeekBarBoosterView s, int p, boolean user) { log.add(ev(p, user)); }
            public void onStopTrackingTouch(SeekBarBoosterView s) { log.add("stop"); }
        });
        dragVertical(booster, 100, 400, false, 50, 50, 100, () -> booster.setProgress(50));

        SeekBarBoosterView2 booster2 = inflate(R.layout.fragment_volume_03_portrait).findViewById(R.id.equalizer_amplifier);
        booster2.setOnSeekBarChangeListener(new SeekBarBoosterView2.OnBoosterSeekListener() {
            public void onProgressChanged(SeekBarBoosterView2 s, int p, boolean user) { log.add(ev(p, user)); }
            public void onStartTrackingTouch(SeekBarBoosterView2 s) { log.add("start"); }
            public void onStopTrackingTouch(SeekBarBoosterView2 s) { log.add("stop"); }
        });
        // This one is found by scanning across at y 300, the middle of its 600 px height, rather
        // than down the centre.
        dragVertical(booster2, 420, 600, true, 300, 50, 100, () -> booster2.setProgress(50));
    }

    @Test
    public void circularSeekBarTakesItsAttributesAndFollowsTheThumbRoundTheRing() throws Exception {
        CircularSeekBar ring = new CircularSeekBar(app, attrs("cs05Max", "100", "cs06Progress", "25",
                "cs11ThumbSize", "40px", "cs08ProgressStrokeWidth", "10px", "cs07ProgressColor", "#FF00FF00",
                "cs09Thumb", "@drawable/thumb_on_01", "cs02VisualizerBarCount", "7"));
        ring.setOnCircleSeekBarChangeListener(new CircularSeekBar.OnCircleSeekBarChangeListener() {
            public void onProgressChanged(CircularSeekBar s, int p, boolean user) { log.add(ev(p, user)); }
            public void onTrackingChanged(CircularSeekBar s, boolean tracking) { log.add(tracking ? "start" : "stop"); }
        });
        ring.setShowVisualizer(true);
        draw(ring, 200, 200);
        // With 0 at 12 o'clock and progress running clockwise, 25 of 100 sits at 3 o'clock; a
        // press away from the thumb must not start tracking, and the following move must not
        // change progress either.
        touch(ring, MotionEvent.ACTION_DOWN, 100, 20);   // not on the thumb, which progress 25 puts at 3 o'clock
        touch(ring, MotionEvent.ACTION_MOVE, 180, 100);
        touch(ring, MotionEvent.ACTION_UP, 180, 100);
        assertTrue(log.isEmpty());
        touch(ring, MotionEvent.ACTION_DOWN, 180, 100);  // on the thumb (ring radius 80)
        // Each quarter turn adds 25: 6 o'clock gives 50, 9 o'clock 75, 12 o'clock 100.
        touch(ring, MotionEvent.ACTION_MOVE, 100, 180);  // a quarter turn clockwise
        touch(ring, MotionEvent.ACTION_MOVE, 20, 100);
        touch(ring, MotionEvent.ACTION_MOVE, 100, 20);
        // Unlike the horizontal bar, this ring reports the repeated max, so "100u" appears twice.
        touch(ring, MotionEvent.ACTION_MOVE, 180, 100);  // past the end: held at max, no wrap to 0
        touch(ring, MotionEvent.ACTION_UP, 180, 100);
        ring.setProgress(10);
        assertEquals(Arrays.asList("start", "50u", "75u", "100u", "100u", "stop", "10p"), log);
        draw(ring, 200, 200);
    }

    @Test
    public void singleChoiceGroupsSelectOneItemHonourInterceptAndTogglesPersist() {
        EqualizerSingleGroup group = inflate(R.layout.fragment_volume_01_portrait).findViewById(R.id.volume_group_container);
        group.setOnSingleSelectListener(new EqualizerSingleGroup.OnSingleSelectListener() {
            public void onItemSelected(EqualizerSingleGroup g, View v, int index) { log.add("sel" + index); }
            // Asked before every change; returning true for index 7 blocks that selection.
            public boolean onInterceptSelect(EqualizerSingleGroup g, View v, int index) {
                log.add("ask" + index);
                return index == 7;
            }
        });
        int[] ids = {R.id.volume_item_0, R.id.volume_item_1, R.id.volume_item_2, R.id.volume_item_3,
                R.id.volume_item_4, R.id.volume_item_5, R.id.volume_item_6, R.id.volume_item_7};
        View[] items = new View[8];
        for (int i = 0; i < 8; i++) {
            items[i] = group.findViewById(ids[i]);
        }
        items[3].performClick();
        // A click on the item already selected produces neither the ask nor the select callback.
        items[3].performClick();   // already selected: no callbacks
        items[7].performClick();   // intercepted: nothing changes
        assertEquals(Arrays.asList("ask3", "sel3", "ask7"), log);
        for (int i = 0; i < 8; i++) {
            assertEquals("item " + i, i == 3, items[i].isSelected());
        }
        // Selecting from code moves the selection but calls no listener, so the log stays at three
        // tokens.
        group.setSelectIndex(5);   // silent
        assertTrue(items[5].isSelected() && !items[3].isSelected());
        assertEquals(3, log.size());

        View edge = inflate(R.layout.activity_screens_edge_lighting);
        EqualizerSingleGroup2 shapes = edge.findViewById(R.id.screens_edge_colors);
        shapes.setOnSingleSelectListener(new EqualizerSingleGroup2.OnSingleSelectListener() {
            public void onItemSelected(EqualizerSingleGroup2 g, int index) { log.add("shape" + index); }
            public boolean onInterceptSelect(EqualizerSingleGroup2 g, int index) { return false; }
        });
        ShapeSelectItemView item2 = edge.findViewById(R.id.screens_edge_palette_2);
        // A tagged item counts as one item, so the index is 2; selecting it also marks its first
        // child as selected.
        item2.performClick();   // a tagged item counts as one, its own children are not items
        assertEquals("shape2", log.get(3));
        assertTrue(item2.isSelected() && item2.getChildAt(0).isSelected());
        assertFalse(edge.findViewById(R.id.screens_edge_palette_0).isSelected());

        View settings = inflate(R.layout.activity_settings);
        PreferenceItemView row = settings.findViewById(R.id.pref_use_english);
        // The select box is found by its tag inside the row.
        SelectBox box = row.findViewWithTag("equalizerSelectBox");
        row.setOnPreferenceChangedListener((item, selected) -> log.add("pref" + selected));
        // The click must store true under the row's key and reflect it in the box; this expects
        // the stored value to be false before the click.
        row.performClick();
        assertTrue(PreferenceManager.getInstance().getBoolean("pref_use_english", false));
        assertTrue(box.isSelected());
        // Writing the preference directly does not update the row until refresh reads the stored
        // value again.
        PreferenceManager.getInstance().putBoolean("pref_use_english", false);
        row.refresh();
        assertFalse(box.isSelected());
        assertEquals("preftrue", log.get(4));
    }

    /** Share of the opaque bar pixels that are lit (not the idle colour). */
    private static float lit(VisualizerViewBase v, int idle) {
        // Draws at 400 by 400. Pixels equal to idle count as unlit and other fully opaque pixels
        // as lit; semi-transparent pixels, such as anti-aliased edges and background, are ignored.
        Bitmap b = draw(v, 400, 400);
        int on = 0;
        int off = 0;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                int c = b.getPixel(x, y);
                if (c == idle) {
                    off++;
                } else if (c >>> 24 == 0xFF) {
                    on++;
                }
            }
        }
        // Guards the division: with no opaque bar pixels the share would be NaN.
        assertTrue(on + off > 0);
        return on / (float) (on + off);
    }

    @Test
    public void visualizerTurnsSpectrumIntoLevelsAndDecaysWhenStopped() {
        View root = inflate(R.layout.fragment_volume_06_portrait);
        // Without a window the view is not attached, and the decay it posts would never run.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(root);   // attached: posted decay runs
        VisualizerViewBase v = root.findViewById(R.id.equalizer_visualizer_left);
        // Unlit bars must draw in exactly this colour, so lit only works if the colour from the
        // layout reaches the view.
        int idle = 0xFF172F39;   // the layout's colour, so XML values arrive
        assertTrue(lit(v, idle) < 0.05f);
        float[] data = new float[64];
        data[16] = 1f;           // the 70% band at full: near the top
        v.updateSpectrum(data);
        assertTrue(lit(v, idle) > 0.9f);
        data = new float[64];
        data[1] = 0.2f;          // 0.3 * 0.2 = 0.06, eased to about 0.35
        v.updateSpectrum(data);
        float mid = lit(v, idle);
        assertTrue(String.valueOf(mid), mid > 0.2f && mid < 0.5f);
        // Silence squares the previous level, for example about 0.35 becomes about 0.12, which is
        // under 0.6 times mid and above 0.02.
        v.updateSpectrum(new float[64]);   // silence squares the level
        float low = lit(v, idle);
        assertTrue(low > 0.02f && low < mid * 0.6f);
        float[] loud = new float[64];
        loud[1] = 1f;
        loud[16] = 1f;            // both bands at full: eased to the top
        v.updateSpectrum(loud);
        // Once paused, the next spectrum is ignored, so only the posted decay acts, and three
        // seconds must bring the bars back under 5 percent lit.
        v.setPlaying(false);
        v.updateSpectrum(loud);   // ignored while paused
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(lit(v, idle) < 0.05f);
    }

    @Test
    public void visualizersKeepTheirRowsInsideThePadding() throws Exception {
        VisualizerViewBase rows = new VisualizerView1(app, attrs());
        // At most 400 wide but exactly 0 high: the view must choose a width below the limit rather
        // than fill it.
        rows.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));
        assertTrue(rows.getMeasuredWidth() < 400);      // a zero-height pass has no rows to share space with

        float[] full = new float[1024];
        Arrays.fill(full, 1f);
        for (VisualizerViewBase v : new VisualizerViewBase[]{new VisualizerView3(app, attrs()), new VisualizerView6(app, attrs())}) {
            v.setPadding(10, 10, 10, 10);
            v.updateSpectrum(full);
            Bitmap b = draw(v, 400, 400);
            int barRows = 0;
            for (int y = 0; y < b.getHeight(); y++) {
                // Only the top and bottom padding are checked: any pixel in the first or last ten
                // rows must be fully transparent.
                boolean inside = y >= 10 && y < b.getHeight() - 10;
                for (int x = 0; x < b.getWidth(); x++) {
                    assertTrue(v.getClass().getSimpleName() + " " + x + "," + y, inside || b.getPixel(x, y) >>> 24 == 0);
                }
                // Counts rows in which column 12, just inside the left padding, is at least half
                // opaque.
                barRows += b.getPixel(12, y) >>> 24 >= 0x80 ? 1 : 0;
            }
            if (v instanceof VisualizerView6) {             // 5 dp bars, 4 dp gaps, the rest shared out among the bars
                // Of the 380 rows inside the padding, bars must cover 50 to 65 percent, that is
                // 190 to 247 rows.
                assertTrue(String.valueOf(barRows), barRows > 380 * 0.5f && barRows < 380 * 0.65f);
            }
        }
    }

    @Test
    public void everyCustomViewInflatesDrawsAndTakesTouch() throws Exception {
        int[] layouts = {R.layout.fragment_volume_01_portrait, R.layout.fragment_volume_01_landscape,
                R.layout.fragment_volume_02_portrait, R.layout.fragment_volume_02_landscape,
                R.layout.fragment_volume_03_portrait, R.layout.fragment_volume_03_landscape,
                R.layout.fragment_volume_04_portrait, R.layout.fragment_volume_04_landscape,
                R.layout.fragment_volume_05_portrait, R.layout.fragment_volume_05_landscape,
                R.layout.fragment_volume_06_portrait, R.layout.fragment_volume_06_landscape,
                R.layout.activity_main, R.layout.activity_settings, R.layout.activity_screens_edge_lighting,
                R.layout.fragment_control, R.layout.fragment_more, R.layout.activity_volume_dialog};
        List<View> views = new ArrayList<>();
        for (int layout : layouts) {
            View root = inflate(layout);
            // The current theme is applied before drawing, so themed drawing paths run in every
            // layout.
            ThemeApplier.getInstance().applyTheme(root);
            draw(root, 1080, 1920);
            collect(root, views);
        }
        Context c = new ContextThemeWrapper(app, R.style.AppTheme);
        String colors = "#FF0000,#00FF00";
        // Views not placed in these layouts are built directly from attributes and drawn at 300 by
        // 600.
        View[] unplaced = {new VisualizerView2(c, attrs("vv00Color", "#FF111111", "vv01Colors", colors, "vv02StrokeColor", "#FF222222")),
                new VisualizerView4(c, attrs("vv02StrokeColor", "#FF222222")),
                new SeekBarEffect(c, attrs()), new SeekBarBoosterView(c, attrs()), new CircularSeekBar(c, attrs()),
                new EdgeLightingView(c)};
        ((EdgeLightingView) unplaced[5]).setColors(new int[]{0xFFFF0000, 0xFF0000FF});
        for (View v : unplaced) {
            draw(v, 300, 600);
            views.add(v);
        }
        for (View v : views) {
            if (v instanceof EdgeLightColorPreView) {
                ((EdgeLightColorPreView) v).setPreviewColors(Arrays.asList(0xFFFF0000, 0xFF00FF00));
            }
            if (v instanceof VisualizerViewBase) {
                float[] data = new float[1024];
                Arrays.fill(data, 0.5f);
                ((VisualizerViewBase) v).updateSpectrum(data);
            }
            // Each view is pressed at its centre, dragged 7 px right and 30 px up, and released,
            // then drawn again into a new bitmap without another measure.
            float x = v.getWidth() / 2f;
            float y = v.getHeight() / 2f;
            touch(v, MotionEvent.ACTION_DOWN, x, y);
            touch(v, MotionEvent.ACTION_MOVE, x + 7, y - 30);
            touch(v, MotionEvent.ACTION_UP, x + 7, y - 30);
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(bitmap));
        }
        // Runs the animations and delayed work these touches posted.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Guards the collect filter: if it matched nothing, the loop above would pass without
        // testing anything.
        assertTrue(views.size() > 40);
    }

    private static void collect(View v, List<View> out) {
        // Keeps only the app's own view classes, so framework widgets are skipped; ImageView
        // subclasses are skipped too, but their children are still visited.
        if (v.getClass().getName().startsWith("com.zenlelor") && !(v instanceof ImageView)) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
