/*
 * Animated edge overlay. setColors or refresh replaces the colour ring and clears the cached
 * gradient. onDraw rebuilds the gradient when needed, rotates it by the elapsed time, and draws a
 * wide translucent glow under a thin line along the view's rounded border. While the view is
 * visible, each frame schedules the next one, so the light keeps running.
 */
package com.zenlelor.library.model.lighting.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import lib.app.base.model.data.EdgeLightColorStore;

import com.lb.library.DisplayUtils;

import java.util.List;

/**
 * Full-window overlay that draws a light running round the screen edge in the edge-lighting
 * colours. It only draws: touches pass through to the screen below.
 */
public class EdgeLightingView extends View {

    /** One full turn of the colours round the edge. */
    private static final long TURN_MILLIS = 4000;

    private final Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Matrix matrix = new Matrix();

    /**
     * Plain white until colours are set.
     */
    private int[] colors = new int[]{0xFFFFFFFF, 0xFFFFFFFF};
    /**
     * Cached; null means it is rebuilt on the next draw, after a colour or size change, since its
     * centre depends on the size.
     */
    private SweepGradient gradient;
    private long startTime = SystemClock.uptimeMillis();

    public EdgeLightingView(Context context) {
        this(context, null);
    }

    public EdgeLightingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(false);
        setFocusable(false);
        // The line is 3 dp; the glow is four times wider (12 dp) and mostly transparent.
        float width = DisplayUtils.dp2px(context, 3);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(width);
        glowPaint.setStyle(Paint.Style.STROKE);
        glowPaint.setStrokeWidth(width * 4);
        glowPaint.setAlpha(0x60);
    }

    /**
     * Sets the colours (ARGB ints) the light runs through.
     */
    public void setColors(int[] rgb) {
        // Null or empty input keeps the current colours.
        if (rgb == null || rgb.length == 0) {
            return;
        }
        // SweepGradient needs two colours, and ending with the first closes the ring smoothly.
        int[] ring = new int[rgb.length + 1];
        System.arraycopy(rgb, 0, ring, 0, rgb.length);
        // {A, B, C} becomes {A, B, C, A}, and a single colour becomes {A, A}.
        ring[rgb.length] = rgb[0];
        colors = ring;
        gradient = null;
        invalidate();
    }

    /**
     * Reloads the stored colours and starts the run from the beginning.
     */
    public void refresh() {
        List<Integer> stored = EdgeLightColorStore.getInstance().getColors();
        int[] rgb = new int[stored.size()];
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] = stored.get(i);
        }
        setColors(rgb);
        // Restarting the clock puts the rotation back at 0 degrees; an empty store keeps the old
        // colours but still restarts.
        startTime = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        gradient = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A view that is not laid out yet has nothing to draw, and no gradient is built for it.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (gradient == null) {
            gradient = new SweepGradient(cx, cy, colors, null);
        }
        // Position in the current turn: 5000 ms after the start gives 1000 ms, which is a rotation
        // of 90 degrees.
        long elapsed = (SystemClock.uptimeMillis() - startTime) % TURN_MILLIS;
        matrix.setRotate(360f * elapsed / TURN_MILLIS, cx, cy);
        gradient.setLocalMatrix(matrix);
        glowPaint.setShader(gradient);
        linePaint.setShader(gradient);

        // Insetting by half the stroke keeps the whole line inside the view.
        float inset = linePaint.getStrokeWidth() / 2f;
        rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // The corner radius is six line widths, 18 dp with the 3 dp line.
        float radius = linePaint.getStrokeWidth() * 6;
        // The glow is drawn first, so the thin line lies over it.
        canvas.drawRoundRect(rect, radius, radius, glowPaint);
        canvas.drawRoundRect(rect, radius, radius, linePaint);
        if (getVisibility() == VISIBLE) {
            // Another frame is requested only while the view is visible, so a hidden overlay stops
            // animating until it is redrawn.
            postInvalidateOnAnimation();
        }
    }
}
