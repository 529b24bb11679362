/*
 * Draws two columns of slanted parallelogram tiles, with the second column shifted down, in three
 * passes. onMeasure must run first. It sets the tile size and gaps from 4dp, a width of two tiles
 * plus a gap, and a row count that leaves room for the slant drop across the full width. onDraw
 * fills all tiles with the gradient and fills them again with the getShader result when
 * visualizerEnabled or playing is set. It strokes them in strokeColor last. strokeColor comes from
 * styled attribute index 2 when attrs are given.
 */
package com.zenlelor.library.view.visualizer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import app.common.ui.VisualizerStyleable;
import app.theme.ThemeApplier;

import com.lb.library.DisplayUtils;

public class VisualizerView4 extends VisualizerViewBase {

    private final Path path = new Path();
    private final float strokeWidth;
    protected int strokeColor = Color.BLACK;
    private int rowCount;
    private float gapY;
    private float unitHeight;
    private float unitWidth;
    private float gapX;

    public VisualizerView4(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VisualizerView4(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, VisualizerStyleable.VisualizerView);
            strokeColor = a.getColor(2, strokeColor);
            a.recycle();
        }
        colors = ThemeApplier.getInstance().getTheme().getTrackColors();
        color = 0xB3000000;
        strokeWidth = DisplayUtils.dp2px(context, 1);
        paint.setStrokeWidth(strokeWidth);
    }

    /**
     * Each tile has vertical sides unitHeight tall, with its right side dropped by slantHeight.
     * The second column starts drawOffset lower, so its top edges continue the line of the first
     * column's top edges across the gap. The path is rebuilt for each tile.
     */
    private void drawTiles(Canvas canvas) {
        int i;
        int j;

        // 倾斜产生的高度差
        final float slantHeight = (float) (unitWidth / Math.tan(1.0471975803375244));
        // 绘制Step
        final float drawOffset = (float) ((unitWidth + gapX) / Math.tan(1.0471975803375244));
        // acuteCornerInset and obtuseCornerInset pull the corners in so that the half-stroke inset
        // still follows the slanted edges and the outline stays inside each tile.
        final float halfStroke = strokeWidth / 2.0f;
        // 两端的偏移
        final float acuteCornerInset = (float) (halfStroke / Math.tan(1.0471975803375244) + halfStroke / Math.sin(1.0471975803375244));
        final float obtuseCornerInset = (float) ((halfStroke / Math.cos(1.0471975803375244) - halfStroke) / Math.tan(1.0471975803375244));
        for (i = 0; i < 2; i++) {
            final float x = (unitWidth + gapX) * i;
            for (j = 0; j < rowCount; j++) {
                // Row j of column i starts j pitches down, plus i slant steps.
                final float y = j * (unitHeight + gapY) + i * drawOffset;
                path.reset();
                // Vertices go down the left side, across the bottom slant, and up the right side,
                // then close along the top slant.
                path.moveTo(x + halfStroke, y + acuteCornerInset);
                path.lineTo(x + halfStroke, y + unitHeight - obtuseCornerInset);
                path.lineTo(x + unitWidth - halfStroke, y + slantHeight + unitHeight - acuteCornerInset);
                path.lineTo(x + unitWidth - halfStroke, y + slantHeight + obtuseCornerInset);
                path.close();
                canvas.drawPath(path, paint);
            }
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.translate(getPaddingLeft(), getPaddingTop());
        paint.setShader(gradient);
        // The fill and outline passes trace the same path, so the outlines match the filled
        // shapes.
        paint.setStyle(Paint.Style.FILL);
        drawTiles(canvas);
        if (visualizerEnabled || playing) {
            paint.setShader(getShader());
            paint.setStyle(Paint.Style.FILL);
            drawTiles(canvas);
        }
        paint.setShader(null);
        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        drawTiles(canvas);
        canvas.translate(-getPaddingLeft(), -getPaddingTop());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        gapX = DisplayUtils.dp2px(getContext(), 4);
        gapY = DisplayUtils.dp2px(getContext(), 4);
        unitWidth = gapX * 3;
        unitHeight = gapY * 4;
        int viewWidth = (int) ((unitWidth * 2 + gapX) + getPaddingLeft() + getPaddingRight());

        // fullSlantHeight is the drop across the whole width, which equals drawOffset plus
        // slantHeight. It is subtracted from h so the last tile of the lower right column still
        // ends inside the view.
        final float fullSlantHeight = (float) ((unitWidth * 2 + gapX) / Math.tan(1.0471975803375244));
        // n rows take n*(unitHeight+gapY)-gapY, which is why one gap is added before dividing.
        rowCount = (int) ((h - fullSlantHeight + gapY) / (unitHeight + gapY));
        float space = h - fullSlantHeight - (rowCount * (unitHeight + gapY) - gapY);
        if (space > 0) {
            // Only gapY grows. unitHeight and the width were set earlier, so the tiles keep their
            // size.
            gapY += space / rowCount;
        }
        setMeasuredDimension(viewWidth, getMeasuredHeight());
    }
}
