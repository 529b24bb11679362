/*
 * Draws two columns of rectangular blocks stacked to fill the padded height, each painted in up to
 * three passes. onMeasure must run before drawing. It sets the block size, the row count and the
 * gap, and it sets the width to two blocks and one gap. onDraw fills every block with the gradient
 * and fills them again with the getShader result when visualizerEnabled or playing is set. Last,
 * it outlines the blocks in strokeColor. One rect is reused for every block.
 */
package com.zenlelor.library.view.visualizer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import app.common.ui.VisualizerStyleable;
import app.theme.ThemeApplier;

import com.lb.library.DisplayUtils;

public class VisualizerView2 extends VisualizerViewBase {

    private final float strokeWidth;
    private final RectF rect = new RectF();
    protected int strokeColor = Color.BLACK;
    private int rowCount;
    private float blockGap;
    private float blockWidth;
    private float blockHeight;

    public VisualizerView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VisualizerView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Index 2 of the VisualizerView styleable is read as the outline color. Without attrs, the
        // black default stays.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, VisualizerStyleable.VisualizerView);
            strokeColor = a.getColor(2, strokeColor);
            a.recycle();
        }
        colors = ThemeApplier.getInstance().getTheme().getTrackColors();
        color = 0xE0000000;
        // strokeWidth serves both as the paint width and as the block inset in drawBlocks.
        strokeWidth = DisplayUtils.dp2px(context, 1.4f);
        paint.setStrokeWidth(strokeWidth);
    }

    /**
     * Each block is inset by half the stroke width on every side, so the outline stays inside its
     * cell. The fill and outline passes share that inset rect. Outlines get corners with a radius
     * of half the stroke width.
     */
    private void drawBlocks(Canvas canvas, boolean fill) {
        paint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
        int col;
        int row;

        for (col = 0; col < 2; col++) {
            final float x = col * (blockWidth + blockGap);
            for (row = 0; row < rowCount; row++) {
                final float y = row * (blockHeight + blockGap);
                rect.set(x, y, x + blockWidth, y + blockHeight);
                rect.inset(strokeWidth / 2.0f, strokeWidth / 2.0f);
                if (fill) {
                    canvas.drawRect(rect, paint);
                } else {
                    canvas.drawRoundRect(rect, strokeWidth / 2.0f, strokeWidth / 2.0f, paint);
                }
            }
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.translate(getPaddingLeft(), getPaddingTop());
        paint.setShader(gradient);
        // The outline pass runs last so it sits on top of both fills.
        drawBlocks(canvas, true);
        if (visualizerEnabled || playing) {
            paint.setShader(getShader());
            drawBlocks(canvas, true);
        }
        paint.setShader(null);
        paint.setColor(strokeColor);
        drawBlocks(canvas, false);
        canvas.translate(-getPaddingLeft(), -getPaddingTop());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        blockGap = DisplayUtils.dp2px(getContext(), 6.0f);
        blockWidth = blockGap * 4;
        blockHeight = blockGap * 1.8f;
        // Blocks are 4 gaps wide and 1.8 gaps tall, from a 6dp gap. n blocks use
        // n*(height+gap)-gap, and the leftover height widens the gap. Example: gap 18 and h 300
        // give pitch 50.4, rowCount 6, leftover 15.6 and a gap of 20.6.
        rowCount = (int) ((h + blockGap) / (blockHeight + blockGap));
        float space = h - (rowCount * (blockHeight + blockGap) - blockGap);
        if (space > 0) {
            blockGap += space / rowCount;
        }
        // The widened gap also separates the two columns.
        int viewWidth = (int) (blockWidth * 2 + blockGap + getPaddingLeft() + getPaddingRight());
        setMeasuredDimension(viewWidth, getMeasuredHeight());
    }
}
