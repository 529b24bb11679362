/*
 * Holds the state the visualizer views share: a paint, a level between 0 and 0.999 eased from each
 * spectrum frame, the latest spectrum, and the gradients that fill the shapes. updateSpectrum sets
 * level and asks for a redraw. When playback stops or the visualizer is turned off, a runnable
 * squares level every 120 ms until it reaches zero. Gradients depend on the content height, so
 * they are rebuilt on size changes.
 */
package com.zenlelor.library.view.visualizer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import app.common.ui.VisualizerStyleable;

import java.util.Arrays;
import java.util.HashMap;

public abstract class VisualizerViewBase extends View {
    protected final Paint paint;
    protected float level;
    protected int color = 0xff212226;
    protected int[] colors;
    protected boolean visualizerEnabled = true;
    protected boolean playing = true;
    protected float[] spectrum;

    private final HashMap<Integer, LinearGradient> gradientCache = new HashMap<>();
    protected LinearGradient gradient;
    /**
     * Squaring shrinks any level below 1: 0.9 becomes 0.81, 0.656, 0.431, 0.185, 0.034, 0.0012,
     * then about 0.0000014. That last value is cut to zero on the seventh tick, and the chain
     * stops rescheduling itself.
     */
    private final Runnable decayRunnable = new Runnable() {
        @Override
        public void run() {
            level = level * level;
            if (level < 0.001f) {
                level = 0;
                Arrays.fill(spectrum, 0);
            }
            postInvalidate();
            if (level > 0) {
                postDelayed(this, 120);
            }
        }
    };

    public VisualizerViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            // Attribute 0 is the base color and attribute 1 a comma-separated color list.
            TypedArray a = context.obtainStyledAttributes(attrs, VisualizerStyleable.VisualizerView);
            color = a.getColor(0, color);
            colors = parseColors(a.getString(1));
            a.recycle();
        }
        // A linear gradient needs at least two colors, so a missing, unparsable or single-color
        // list falls back to three defaults.
        if (colors == null || colors.length < 2) {
            colors = new int[] { 0xfff22726, 0xff6dff7a, 0xff2fcaf9 };
        }

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setStrokeWidth(1f);
        paint.setAntiAlias(true);
        // A zero spectrum of 513 values gives drawing and the decay runnable an array to read
        // before any frame arrives.
        spectrum = new float[513];
    }

    /**
     * Any entry that Color.parseColor rejects makes the whole result null rather than partial.
     */
    private int[] parseColors(String colors) {
        try {
            if (!TextUtils.isEmpty(colors)) {
                String[] parts = colors.split(",");
                int[] values = new int[parts.length];
                for (int i = 0; i < parts.length; i++) {
                    values[i] = Color.parseColor(parts[i]);
                }
                return values;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Eases y with 1 - (1 - y)^(2 * weight), rising fast and flattening near 1. Example: weight
     * 3.5 and y 0.2 give 1 - 0.8^7 = 0.79.
     */
    public float interpolate(final float weight, float y) {
        final float targetY;

        if (weight == 1) {
            float temp = 1 - y;
            targetY = 1 - (temp * temp);
        } else {
            targetY = (float) (1 - Math.pow(1 - y, weight * 2));
        }
        return targetY;
    }

    public void updateSpectrum(float[] spectrum) {
        if (!playing || !visualizerEnabled)
            return;

        this.spectrum = spectrum;
        // Mixes low bins at 30% with bins 16 and 39 at 70%, so the array needs at least 40 values;
        // the caller's array itself is kept, not a copy.
        float newLevel = Math.max(spectrum[1], spectrum[2]) * 0.3f + Math.max(spectrum[16], spectrum[39]) * 0.7f;
        if (newLevel < 0.01f) {
            // A quiet frame decays level the same way the runnable does.
            level = level * level;
            if (level < 0.001f) {
                level = 0;
            }
        } else {
            // Loud frames ease to 1 or past it, which squaring would never shrink, so the level is
            // kept just below 1.
            level = Math.min(interpolate(3.5f, newLevel), 0.999f);
        }

        postInvalidate();
    }

    protected void startDecay() {
        if (level > 0) {
            // Removing any pending run first keeps a single decay chain going.
            removeCallbacks(decayRunnable);
            postDelayed(decayRunnable, 120);
        }
    }

    // Fade gradients are cached, keyed by the quantized level
    protected Shader getShader() {
        float left = 1 - Math.max(0, Math.min(1, level));
        // Two stops at one position give a hard edge: the color fills the top (1 - level) of the
        // height and the rest is transparent. Example: level 0.3 gives left 0.7 and key 140. Keys
        // run from 0 to 200.
        int key = (int) (200 * left);
        LinearGradient shader = gradientCache.get(key);
        if (shader == null) {
            shader = new LinearGradient(0, 0, 0,
                    getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), new int[] {
                    color, Color.TRANSPARENT }, new float[] { left, left }, Shader.TileMode.CLAMP);
            gradientCache.put(key, shader);
        }
        return shader;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        gradientCache.clear();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        gradientCache.clear();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        gradientCache.clear();
        if (colors != null) {
            int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
            // Runs from the content bottom up, so colors[0] sits at the bottom.
            gradient = new LinearGradient(0, height, 0, 0, colors, null, Shader.TileMode.CLAMP);
        }
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        // Any running decay is cancelled and restarts only when turning off. updateSpectrum
        // ignores frames while either flag is false.
        removeCallbacks(decayRunnable);
        if (!playing) {
            startDecay();
        }
    }

    public void setVisualizerEnable(boolean enable) {
        this.visualizerEnabled = enable;
        removeCallbacks(decayRunnable);
        if (!enable) {
            startDecay();
        }
    }
}
