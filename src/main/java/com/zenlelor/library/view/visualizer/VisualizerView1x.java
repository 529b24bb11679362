/*
 * Draws a fixed grid of five columns by ten rows of round-capped vertical strokes, with every size
 * derived from the view size. onMeasure sets the width to a fixed fraction of the padded height.
 * onSizeChanged then splits the content area into bar and gap sizes and sets the stroke width to
 * the bar width. onDraw draws nothing until those sizes are positive. When visualizerEnabled or
 * playing is set, the grid is painted twice: first with gradient, then with the getShader result
 * on top.
 */
package com.zenlelor.library.view.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

public class VisualizerView1x extends VisualizerViewBase {
    private float barWidth;
    private float barHeight;
    private float horizontalGap;
    private float verticalGap;
    private final int rowCount = 10;
    private final int columnCount = 5;

    public VisualizerView1x(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VisualizerView1x(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * The round cap adds barWidth/2 beyond each endpoint because the stroke width equals barWidth.
     * Insetting both ends by that amount makes each drawn bar span exactly y to y+barHeight.
     */
    private void drawBarGrid(Canvas canvas) {
        for (int i = 0; i < columnCount; i++) {
            float x = i * (this.barWidth + this.horizontalGap);
            for (int j = 0; j < rowCount; j++) {
                float y = j * (this.barHeight + this.verticalGap);
                canvas.drawLine(x + this.barWidth / 2, y + this.barWidth / 2, x + this.barWidth / 2, y + this.barHeight - this.barWidth / 2, paint);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The sizes stay zero until onSizeChanged accepts the layout. They also stay zero when
        // either gap would be under one pixel.
        if ((this.barWidth <= 0) ||
                (this.barHeight <= 0) ||
                (rowCount <= 0) ||
                (columnCount <= 0) ) {
            return;
        }
        canvas.translate(getPaddingLeft(), getPaddingTop());
        if (visualizerEnabled || playing) {
            paint.setShader(gradient);
            drawBarGrid(canvas);
            // The second pass draws over the gradient pass with whatever getShader returns.
            paint.setShader(getShader());
        } else {
            // When idle, only this single flat-color pass is drawn.
            paint.setShader(null);
            paint.setColor(color);
        }
        drawBarGrid(canvas);

        canvas.translate(-getPaddingLeft(), -getPaddingTop());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = (int) ((getMeasuredHeight() - getPaddingTop() - getPaddingBottom()) * 0.155199f);
        int viewWidth = w + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(viewWidth, getMeasuredHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        final float columnGapRatio = 0.3846154f;
        final float rowGapRatio = 0.07692308f;
        float contentWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        float contentHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

        horizontalGap = 0;
        verticalGap = 0;
        barWidth = 0;
        barHeight = 0;

        // The content width holds five column pitches minus one trailing gap, which is
        // (columnCount - columnGapRatio) * columnPitch. Example: a width of 46 gives columnPitch
        // 9.97, a gap of 3.83 and a bar of 6.13.
        float columnPitch = contentWidth / (columnCount - columnGapRatio);
        float columnGap = columnGapRatio * columnPitch;
        // With a gap under one pixel, every size stays zero, so onDraw returns early.
        if (columnGap < 1) {
            return;
        }
        // Rows use the same rule: ten pitches less one trailing gap fill contentHeight. Example: a
        // height of 260 gives rowPitch 26.2, a gap of 2.02 and a bar of 24.19.
        float rowPitch = contentHeight / (rowCount - rowGapRatio);
        float rowGap = rowGapRatio * rowPitch;
        if (rowGap < 1) {
            return;
        }
        horizontalGap = columnGap;
        verticalGap = rowGap;
        barWidth = columnPitch - columnGap;
        barHeight = rowPitch - rowGap;
        // Setting the stroke width to the bar width turns each line into a full-width bar with
        // rounded ends.
        paint.setStrokeWidth(barWidth);
    }
}
