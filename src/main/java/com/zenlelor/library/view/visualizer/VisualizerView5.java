/*
 * Draws four columns of dots stacked from the bottom and lights whole rows up to the clamped
 * level. onMeasure must run first. It sets a 3dp gap, dots two gaps across, the row count, and a
 * width of four dots and three gaps. onDraw paints every dot in the flat color. When
 * visualizerEnabled or playing is set, it repaints the lowest rows covered by level with the
 * gradient. No row is ever lit only partly.
 */
package com.zenlelor.library.view.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.lb.library.DisplayUtils;

public class VisualizerView5 extends VisualizerViewBase {

    private float diameter;
    private float radius;
    private float gapY;
    private float gapX;
    private int rowCount;

    public VisualizerView5(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VisualizerView5(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        color = 0xFF172F39;
        colors = new int[]{0xFFCF3BFF, 0xFF1B76FF, 0xFF24DEFF, 0xFF24FFDD};
    }

    /**
     * Each dot's bottom rests on its row's baseline. The baseline is measured up from the padded
     * bottom edge in whole row pitches, so the bottom row touches the bottom edge.
     */
    private void drawDotRows(Canvas canvas, int endIndex) {
        int row;
        int column;

        // endIndex counts rows from the bottom. A value of -1 draws nothing, and row
        // rowCount-1 is the bottom row.
        for (row = rowCount - 1; row >= rowCount - 1 - endIndex; row--) {
            for (column = 0; column < 4; column++) {
                final float x = (diameter + gapX) * column;
                canvas.translate(x, 0);
                final float y = getHeight() - getPaddingTop() - getPaddingBottom() - (rowCount - row - 1) * (diameter + gapY);
                canvas.drawCircle(radius, y - radius, radius, paint);
                canvas.translate(-x, 0);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.translate(getPaddingLeft(), getPaddingTop());
        paint.setAlpha(255);
        paint.setShader(null);
        paint.setColor(color);
        drawDotRows(canvas, rowCount - 1);
        if (visualizerEnabled || playing) {
            paint.setAlpha(255);
            paint.setShader(null);
            paint.setShader(gradient);
            // Example: rowCount 12 and level 0.5 give 6 - 1 = 5, which lights the six bottom rows.
            // A level under 1/rowCount gives -1 and lights none.
            drawDotRows(canvas, (int) (Math.max(0, Math.min(1, this.level)) * rowCount) - 1);
        }
        canvas.translate(-getPaddingLeft(), -getPaddingTop());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        final float space = DisplayUtils.dp2px(getContext(), 3);
        gapX = DisplayUtils.dp2px(getContext(), 3);
        gapY = space;
        diameter = gapX * 2;
        radius = diameter / 2;
        // Example: gap 9 gives diameter 18. With h 200 that is pitch 27, rowCount 7, remain 20 and
        // gapY 11.86. gapY is rebuilt from the unwidened space, so repeated measures do not
        // compound the spread.
        rowCount = (int) ((h + gapY) / (diameter + gapY));
        float remain = h - (rowCount * (diameter + gapY) - space);
        if (remain > 0) {
            gapY = space + remain / rowCount;
        }
        // gapX is never widened, so the spacing between dot columns stays fixed.
        final float w = diameter * 4 + gapX * 3;
        int viewWidth = (int) (w + getPaddingLeft() + getPaddingRight());
        setMeasuredDimension(viewWidth, getMeasuredHeight());
    }
}
