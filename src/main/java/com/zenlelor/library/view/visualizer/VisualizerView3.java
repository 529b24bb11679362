/*
 * Draws one column of horizontal bars, each running from the left edge to a semicircular right
 * end. The bars grow longer toward the middle row and shorter after it, and they fill from the
 * bottom by the clamped level. onMeasure must run first: it sets a gap based on 8dp, a bar height
 * equal to that gap, barCount, and a content width of five gaps. onDraw paints every bar in the
 * flat color. When visualizerEnabled or playing is set, it repaints the lit bars with the
 * gradient, the topmost of them only partly. Drawing uses barPaint, not the shared paint.
 */
package com.zenlelor.library.view.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.lb.library.DisplayUtils;

public class VisualizerView3 extends VisualizerViewBase {

    private float totalWidth;
    private float barGap;
    private float barWidth;
    private int barCount;
    private final Paint barPaint;
    private final Path path;
    private final RectF rect;

    public VisualizerView3(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VisualizerView3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setColor(Color.BLUE);
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setShader(gradient);

        path = new Path();
        rect = new RectF();
        color = 0xFF0C0D13;
        colors = new int[]{0xFF20CFFB, 0xFF3955FB, 0xFFFF20E7, 0xFFFF2020, 0xFFFFF600};
    }

    /**
     * centerX, the x of the round end's centre, sets the bar's length. It steps by dx from
     * minCenterX up to maxCenterX at centerIndex, then steps back down. centerIndex comes from
     * integer division, so barCount 7 and barCount 8 both give 3. level fills the bar's height
     * from the bottom, not its length.
     */
    private void drawArcBar(Canvas canvas, int index, float level) {
        final float halfWidth = this.barWidth / 2.0f;
        final float maxCenterX = this.totalWidth - halfWidth;
        final float minCenterX = this.barGap * 2 - halfWidth;
        final float centerIndex = (this.barCount - 1) / 2;
        final float dx = (maxCenterX - minCenterX) / centerIndex;
        float centerX;
        if (index < centerIndex) {
            centerX = minCenterX + dx * index;
        } else if (index > centerIndex) {
            centerX = maxCenterX - dx * (index - centerIndex);
        } else {
            centerX = maxCenterX;
        }
        final float levelHeight = this.barWidth * level;
        final float totalHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        final float bottomY = totalHeight - (barCount - index - 1) * (barGap + barWidth);

        path.reset();
        rect.set(centerX - halfWidth, bottomY - barWidth, centerX + halfWidth, bottomY);
        // When more than half is filled, the arc runs from the chord at the fill height around the
        // right side to the bottom point. Example: halfWidth 8 and level 0.75 give levelHeight 12
        // and asin(0.5) = 30 degrees, so the arc runs from 330 through 0 to 90.
        if (levelHeight > this.barWidth / 2) {
            final int angle = (int) (Math.asin(levelHeight / halfWidth - 1.0f) / Math.PI * 180);
            path.arcTo(rect, 360 - angle, angle);
            path.arcTo(rect, 0, 90);
        } else {
            // When at most half is filled, only the arc from the chord down to the bottom point is
            // drawn. Level 0.5 gives 0 degrees, and level 0.25 gives an arc from 30 to 90.
            final int angle = (int) (Math.asin(1.0f - levelHeight / halfWidth) / Math.PI * 180);
            path.arcTo(rect, angle, 90 - angle);
        }

        // The two lines return along the bottom to x 0 and up the left edge. Closing the path then
        // joins the arc's start at the fill height, which gives the bar a flat top.
        path.lineTo(0, bottomY);
        path.lineTo(0, bottomY - levelHeight);
        path.close();
        canvas.drawPath(path, barPaint);
    }

    private void drawArcBars(Canvas canvas, int startIndex, int endIndex, float level) {
        // startIndex and endIndex count bars from the bottom, so 0 maps to index barCount-1.
        for (int index = barCount - 1 - startIndex; index >= barCount - 1 - endIndex; index--) {
            drawArcBar(canvas, index, level);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.translate(getPaddingLeft(), getPaddingTop());

        // The constructor set the gradient on barPaint. It is cleared here so the base pass uses
        // the flat color.
        barPaint.setColor(color);
        barPaint.setShader(null);
        drawArcBars(canvas, 0, barCount - 1, 1.0f);
        if (visualizerEnabled || playing) {
            float level = Math.max(0, Math.min(1, this.level));
            int index = (int) (barCount * level);
            // 直接绘制
            barPaint.setShader(gradient);
            drawArcBars(canvas, 0, index - 1, 1.0f);
            // 绘制最后一个部分填充的
            float lastPercent = level * barCount - index;
            if (lastPercent > 0) {
                drawArcBars(canvas, index, index, lastPercent);
            }
        }
        canvas.translate(-getPaddingLeft(), -getPaddingTop());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // Bars are as tall as the 8dp gap. totalWidth is fixed at five gaps before the leftover
        // widens the gap, so the width does not change. Example: gap 24 and h 400 give pitch 48,
        // barCount 8, leftover 40 and a gap of 29.
        barGap = DisplayUtils.dp2px(getContext(), 8.0f);
        totalWidth = barGap * 5;
        barWidth = barGap;
        barCount = (int) ((h + barGap) / (barWidth + barGap));
        float space = h - (barCount * (barWidth + barGap) - barGap);
        if (space > 0) {
            barGap += space / barCount;
        }
        int viewWidth = (int) (totalWidth + getPaddingLeft() + getPaddingRight());
        setMeasuredDimension(viewWidth, getMeasuredHeight());
    }
}
