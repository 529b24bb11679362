/*
 * Draws a column of horizontal bars, each as long as one clamped spectrum magnitude, with a
 * rounded right end and a small dot just past it. onMeasure sets the dp sizes and row count that
 * drawBars and drawBar read, so a measure pass must come before drawing. onDraw shifts the canvas
 * by the padding around the whole draw.
 */
package com.zenlelor.library.view.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.lb.library.DisplayUtils;

public class VisualizerView6 extends VisualizerViewBase {

    private final Path path = new Path();
    private final RectF rect = new RectF();
    private float stepWidth;
    private float gap;
    private float barHeight;
    private int barCount;
    private float offsetX;
    private float radius;
    private float arcWidth;
    {
        color = 0xff172f39;
        colors = new int[] { 0xff1ff7ff, 0xff7c5eff, 0xffff1be7, 0xffff3535, 0xffffd735 };
    }

    public VisualizerView6(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VisualizerView6(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void drawBar(Canvas canvas, int i, float level) {
        // The canvas is already translated by the padding.
        float top = i * (barHeight + gap);
        float bottom = top + barHeight;
        // The caller clamps level to [0, 1], so the bar spans 0 to stepWidth; e.g. level 0.5 with
        // stepWidth 28 ends at 14.
        float right = level * stepWidth;

        path.reset();
        path.moveTo(0, bottom);
        path.lineTo(right - radius, bottom);
        rect.set(right - arcWidth, top, right, bottom);
        // A half ellipse, arcWidth wide and the bar's height tall, rounds the bar's right end.
        path.arcTo(rect, 270, 180);
        path.lineTo(right - radius, top);
        path.lineTo(0, top);
        path.close();
        canvas.drawPath(path, paint);

        // The dot's left edge sits offsetX past the bar's end, and its top lines up with the bar's
        // top.
        float cx = right + offsetX + radius;
        float cy = top + radius;
        canvas.drawCircle(cx, cy, radius, paint);
    }

    private void drawBars(Canvas canvas) {
        if (spectrum == null)
            return;
        // Magnitudes of the FFT value pairs
        float[] fft = new float[spectrum.length / 2 + 1];
        fft[0] = (byte) Math.abs(spectrum[1]);
        // Each pair spectrum[k], spectrum[k + 1], with k = 2j, becomes the magnitude fft[j], until
        // k reaches half the input length.
        for (int k = 2, j = 1; k < spectrum.length / 2; ) {
            fft[j] = (float) Math.hypot(spectrum[k], spectrum[k + 1]);
            k += 2;
            j += 1;
            fft[j] = Math.abs(spectrum[j]);
        }

        // When there are fewer magnitudes than rows, the frame draws nothing.
        if (fft.length < barCount)
            return;
        for (int i = 0; i < barCount; i++) {
            drawBar(canvas, i, Math.max(0, Math.min(1, fft[i + 1])));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.translate(getPaddingLeft(), getPaddingTop());
        // The gradient is attached on the first draw after it exists; until then the paint's plain
        // color fills the shapes.
        if (paint.getShader() == null) {
            paint.setShader(gradient);
        }
        drawBars(canvas);
        canvas.translate(-getPaddingLeft(), -getPaddingTop());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

        barHeight = DisplayUtils.dp2px(getContext(), 5f);
        float barGap = DisplayUtils.dp2px(getContext(), 4f);
        arcWidth = barGap;
        offsetX = barGap;
        radius = barGap / 2;
        gap = barGap;
        // With 4dp as barGap this is 28dp, and the width set below adds offsetX and arcWidth for
        // 36dp plus padding, which leaves room for the dot.
        stepWidth = 8 * barGap - arcWidth;

        // As many rows as fit with gaps only between them. Example: height 105, barHeight 10, gap
        // 8 gives 113 / 18 = 6 rows using 100px.
        barCount = (int) ((height + barGap) / (barGap + barHeight));
        float r = height - (barCount * (barGap + barHeight) - barGap);
        if (r > 0) {
            // Leftover height goes to the bars, not the gaps, so the rows fill the height exactly.
            barHeight = barHeight + r / barCount;
        }
        setMeasuredDimension((int) (stepWidth + offsetX + arcWidth + getPaddingLeft() + getPaddingRight()),
                getMeasuredHeight());
    }
}
