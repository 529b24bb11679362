/*
 * Draws a level meter of five columns of rounded bars stacked up from the bottom, with as many
 * rows as fit the padded height. onMeasure must run before drawing. It sets the gap, the bar size
 * and the row count, and it fixes the width to five bars and four gaps. onDraw paints every row in
 * the flat color. When visualizerEnabled or playing is set, it then repaints with the gradient the
 * rows covered by the clamped level, and the topmost of those rows is only partly filled. The
 * shared path and rect are reused for each bar, so drawing a bar allocates nothing.
 */
package com.zenlelor.library.view.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.lb.library.DisplayUtils;

public class VisualizerView1 extends VisualizerViewBase {

    private int rowCount;
    private float barGap;
    private float barWidth;
    private float barHeight;
    private final Path path = new Path();
    private final RectF rect = new RectF();


    public VisualizerView1(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VisualizerView1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        color = 0xFF212226;
        colors = new int[]{0xFF30C7FF, 0xFF2DFFAD, 0xFFF2FF21, 0xFFE89719, 0xFFFF2727};
    }

    /**
     * Builds one capsule of width barWidth with round ends of radius halfWidth, filled over the
     * lower level fraction of its height. Index rowCount-1 sits on the bottom edge, and each lower
     * index sits one pitch higher. The fill depth picks one of three outlines: reaching into the
     * top cap, ending in the straight middle, or staying inside the bottom cap.
     */
    private void drawLevelBar(Canvas canvas, int index, float level) {
        final float halfWidth = this.barWidth / 2.0f;
        final float totalHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        final float bottomY = totalHeight - (this.rowCount - index - 1) * (this.barHeight + this.barGap);
        final float topY = bottomY - this.barHeight;
        final float levelHeight = barHeight * level;

        path.reset();
        // The fill reaches the top cap, so the outline is the bottom half circle, the left side,
        // and two arcs that meet the chord at the fill height. Example: barWidth 8, barHeight 36
        // and level 0.95 give levelHeight 34.2, a ratio of (34.2 + 4 - 36) / 4 = 0.55, and an
        // angle of 33 degrees.
        if (levelHeight > (this.barHeight - halfWidth)) {
            rect.set(0, bottomY - this.barWidth, this.barWidth, bottomY);
            path.arcTo(rect, 0, 180);
            path.lineTo(0, topY + halfWidth);
            rect.set(0, topY, this.barWidth, topY + this.barWidth);
            // The clamp keeps the asin input in [0, 1]. A full bar gives 90 degrees, so the two
            // arcs together close the whole top semicircle.
            final int angle = (int) (Math.asin(Math.max(0, Math.min(1, 1.0 * (levelHeight + halfWidth - this.barHeight) / halfWidth))) * 180 / Math.PI);
            path.arcTo(rect, 180, angle);
            path.arcTo(rect, 360 - angle, angle);
        } else if (levelHeight >= halfWidth) {
            rect.set(0, bottomY - this.barWidth, this.barWidth, bottomY);
            path.arcTo(rect, 0, 180);
            // The flat top sits at the fill height, across the full bar width.
            path.lineTo(0, bottomY - levelHeight);
            path.lineTo(this.barWidth, bottomY - levelHeight);
        } else {
            rect.set(0, bottomY - this.barWidth, this.barWidth, bottomY);
            // The fill lies within the bottom cap, so one arc runs symmetric about the bottom
            // point at 90 degrees. Example: halfWidth 4 and levelHeight 1 give asin(0.75), which
            // truncates to 48, so the arc sweeps 84 degrees, from 48 to 132.
            final int angle = (int) (Math.asin(Math.max(0, Math.min(1, 1.0 - 1.0 * levelHeight / halfWidth))) * 180 / Math.PI);
            path.arcTo(rect, angle, (90 - angle) * 2);
        }
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * Draws the same row range in all five columns. The canvas is shifted by one column pitch and
     * shifted back, so the translation never builds up. startIndex and endIndex count rows from
     * the bottom, with 0 meaning index rowCount-1. An endIndex below startIndex draws nothing.
     */
    private void drawColumns(Canvas canvas, int startIndex, int endIndex, float level) {
        int col;
        int index;

        for (col = 0; col < 5; col++) {
            final float x = col * (barWidth + barGap);
            canvas.translate(x, 0);
            for (index = rowCount - 1 - startIndex; index >= rowCount - 1 - endIndex; index--) {
                drawLevelBar(canvas, index, level);
            }
            canvas.translate(-x, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.translate(getPaddingLeft(), getPaddingTop());
        paint.setColor(color);
        paint.setShader(null);
        // Every row is painted first as the unlit track, and the gradient passes below paint over
        // the lit part.
        drawColumns(canvas, 0, rowCount - 1, 1.0f);
        if (visualizerEnabled || playing) {
            paint.setShader(gradient);
            float level = Math.max(0, Math.min(1, this.level));
            // Example: with rowCount 10 and level 0.37, index is 3, so three rows are full and the
            // fourth is filled to 0.7.
            int index = (int) (rowCount * level);
            // 直接绘制
            drawColumns(canvas, 0, index - 1, 1.0f);
            // 绘制最后一个部分填充的
            float lastPercent = level * rowCount - index;
            // lastPercent lies in [0, 1). Zero means the level fell exactly on a row boundary. At
            // level 1, index equals rowCount, so no extra row is drawn.
            if (lastPercent > 0) {
                drawColumns(canvas, index, index, lastPercent);
            }
        }

        canvas.translate(-getPaddingLeft(), -getPaddingTop());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // Sizes are multiples of a 2dp gap: the bar is twice the gap wide and nine gaps tall. n
        // bars need n*(height+gap)-gap, which is why one gap is added to h before dividing. The
        // leftover height goes into the gaps so the rows span the full height. Example: gap 4 and
        // h 200 give pitch 40, rowCount 5, leftover 4 and a new gap of 4.8.
        barGap = DisplayUtils.dp2px(getContext(), 2);
        barWidth = barGap * 2;
        barHeight = barGap * 9;
        rowCount = (int) ((h + barGap) / (barHeight + barGap));
        float space = h - (rowCount * (barHeight + barGap) - barGap);
        if (space > 0 && rowCount > 0) {
            barGap += space / rowCount;
        }
        // The width uses the widened gap, so the column spacing grows along with the vertical
        // spread.
        int viewWidth = (int) (barWidth * 5 + barGap * 4 + getPaddingLeft() + getPaddingRight());
        setMeasuredDimension(viewWidth, getMeasuredHeight());
    }
}
