/*
 * Draws two side-by-side columns of rounded rows as a meter that fills from the bottom. Every row
 * is first drawn faint as a track. Then, while playing or enabled, level times the row count gives
 * the fully lit rows plus one partly filled row, drawn at full alpha. onMeasure sets the row count
 * and sizes that the draw methods read.
 */
package com.zenlelor.library.view.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import app.theme.ThemeApplier;

import com.lb.library.DisplayUtils;

public class VisualizerViewRoundRect extends VisualizerViewBase {

    private final Path path = new Path();
    private final RectF rect = new RectF();
    private float barWidth;
    private float barGap;
    private int barCount;
    private float mirrorOffset;

    public VisualizerViewRoundRect(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VisualizerViewRoundRect(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Replaces any attribute or default colors with the theme's track colors, read once here.
        colors = ThemeApplier.getInstance().getTheme().getTrackColors();
    }

    private void drawRoundBar(Canvas canvas, final int index, float percent) {
        // Index barCount - 1 ends at the content bottom, and each lower index sits one row plus
        // one gap higher.
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Radius is a quarter of the row height, so each corner arc box is half the row tall and
        // end is the other half.
        float radius = barWidth / 4f;
        float round = radius * 2f;
        float end = barWidth - round;

        float bottom = height - (barWidth + barGap) * (barCount - index - 1);
        float top = bottom - barWidth;
        // The fill grows from the row's bottom.
        float fillHeight = barWidth * percent;

        path.reset();
        // Nearly full: both bottom corners plus top-corner arcs whose angle reaches 90 when
        // fillHeight equals barWidth.
        if (fillHeight > barWidth - radius) {
            rect.set(mirrorOffset - round, bottom - round, mirrorOffset, bottom);
            path.arcTo(rect, 0, 90);
            rect.set(0, bottom - round, round, bottom);
            path.arcTo(rect, 90, 90);

            // The arc angle follows the fill above 3 * radius: fillHeight 3.5 * radius gives
            // asin(0.5), which is 30 degrees.
            int angle = (int) (Math.asin(Math.max(0, Math.min(1, (fillHeight - radius - end) * 1.0 / radius))) * 180f / Math.PI);
            rect.set(0, top, round, top + round);
            path.arcTo(rect, 180, angle);
            rect.set(mirrorOffset - round, top, mirrorOffset, top + round);
            path.arcTo(rect, 360 - angle, angle);
        } else if (fillHeight >= radius) {
            rect.set(mirrorOffset - round, bottom - round, mirrorOffset, bottom);
            path.arcTo(rect, 0, 90);
            rect.set(0, bottom - round, round, bottom);
            path.arcTo(rect, 90, 90);
            path.lineTo(0, bottom - fillHeight);
            path.lineTo(mirrorOffset, bottom - fillHeight);
        } else {
            // Below radius only the lower parts of the corner arcs show. fillHeight 0 gives 90
            // degrees and empty sweeps; fillHeight equal to radius gives 0 degrees and full
            // quarter arcs.
            int angle = (int) (Math.asin(Math.max(0, Math.min(1, (1 - fillHeight * 1.0 / radius))))
                                       * 180f / Math.PI);
            rect.set(mirrorOffset - round, bottom - round, mirrorOffset, bottom);
            path.arcTo(rect, angle, 90 - angle);
            rect.set(0, bottom - round, round, bottom);
            path.arcTo(rect, 90, 90 - angle);
        }

        path.close();
        canvas.drawPath(path, paint);
    }

    // Draws the bars from first to last in two side-by-side columns
    private void drawBars(Canvas canvas, int first, int last, float percent) {
        for (int i = 0; i < 2; i++) {
            float x = i * (mirrorOffset + barGap);
            canvas.translate(x, 0);
            // first and last count up from the bottom row: first 0 maps to index barCount - 1.
            for (int j = barCount - 1 - first; j >= barCount - 1 - last; j--) {
                drawRoundBar(canvas, j, percent);
            }
            canvas.translate(-x, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.translate(getPaddingLeft(), getPaddingTop());
        // Alpha 25 draws every row as a faint track under the lit fill.
        paint.setAlpha(25);
        paint.setShader(gradient);
        drawBars(canvas, 0, barCount - 1, 1);

        if (visualizerEnabled || playing) {
            if (gradient != null) {
                paint.setAlpha(255);
                paint.setShader(gradient);
            }
            float percent = Math.max(0, Math.min(1, level));
            int count = (int) (percent * barCount);
            drawBars(canvas, 0, count - 1, 1);
            // Example: level 0.55 with 10 rows lights 5 rows fully and fills the sixth to half its
            // height.
            float lastPercent = percent * barCount - count;
            if (lastPercent > 0) {
                drawBars(canvas, count, count, lastPercent);
            }
        }
        canvas.translate(-getPaddingLeft(), -getPaddingTop());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        barGap = DisplayUtils.dp2px(getContext(), 4f);
        barWidth = 2 * barGap;
        mirrorOffset = barGap * 3;

        // Leftover height widens the gaps, not the rows. Example: height 100 with gap 4 and row 8
        // gives 104 / 12 = 8 rows using 92, so the gap grows by 1 to 5.
        barCount = (int) ((height + barGap) / (barWidth + barGap));
        float r = height - (barCount * (barWidth + barGap) - barGap);
        if (r > 0 && barCount > 0) {
            barGap = barGap + r / barCount;
        }
        // The width holds two columns, each mirrorOffset wide, with one gap between them, matching
        // the second column's shift in drawBars.
        setMeasuredDimension((int) (barGap + 2 * mirrorOffset + getPaddingLeft() + getPaddingRight()), getMeasuredHeight());
    }
}
