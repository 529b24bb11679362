/*
 * Animates three bars by redrawing every 60 ms while the view is shown. Each frame takes the bar
 * heights from the uptime clock, so no animation state is stored. A posted Runnable drives the
 * loop. Attach and visibility changes restart it and detach stops it, and restartFrames removes
 * any pending frame before posting, so only one loop runs.
 */
package com.zenlelor.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A small "now playing" indicator: three bars that rise and fall while the view is shown. The
 * control bar shows it on the page that appears once playback is seen.
 */
public class PlayStateView extends View {

    private static final int BAR_COUNT = 3;
    private static final long FRAME_DELAY = 60;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Stops rescheduling itself once the view is not shown; a later visibility change starts it
     * again.
     */
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            invalidate();
            if (isShown()) {
                postDelayed(this, FRAME_DELAY);
            }
        }
    };

    public PlayStateView(Context context) {
        this(context, null);
    }

    public PlayStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartFrames();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the pending frame keeps it from running after the view has left the window.
        removeCallbacks(frame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        restartFrames();
    }

    private void restartFrames() {
        removeCallbacks(frame);
        if (isShown()) {
            postDelayed(frame, FRAME_DELAY);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn until the padded area has a size.
        if (width <= 0 || height <= 0) {
            return;
        }
        // Bars and gaps share the width: 3 bars and 2 gaps of half a bar.
        float barWidth = width / (BAR_COUNT + (BAR_COUNT - 1) * 0.5f);
        float bottom = getPaddingTop() + height;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < BAR_COUNT; i++) {
            // Each bar swings between 30% and 100% of the height, out of phase with the others.
            double phase = time / 180.0 + i * 2.1;
            float level = 0.65f + 0.35f * (float) Math.sin(phase);
            // Bars step by one and a half bar widths. Example: width 70 gives a bar width of 20
            // and bars at 0, 30 and 60.
            float left = getPaddingLeft() + i * barWidth * 1.5f;
            canvas.drawRect(left, bottom - height * level, left + barWidth, bottom, paint);
        }
    }
}
