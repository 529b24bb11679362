/*
 * setPreviewColors turns a list of numbers into a colour array, and onDraw paints that array as a
 * pill inside the padding. A single colour is painted solid, and two or more colours are painted
 * as a gradient running from left to right.
 */
package com.zenlelor.library.view.edge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * Previews the edge-lighting colours as a rounded bar: one colour fills it, several run across it
 * as a gradient, none leaves it empty.
 */
public class EdgeLightColorPreView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Never null; an empty array draws nothing.
     */
    private int[] colors = new int[0];

    public EdgeLightColorPreView(Context context) {
        this(context, null);
    }

    public EdgeLightColorPreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param colors colour ints (any Number elements)
     */
    public void setPreviewColors(List colors) {
        // A null list is treated as empty.
        int size = colors == null ? 0 : colors.size();
        int[] values = new int[size];
        for (int i = 0; i < size; i++) {
            // Every element must be a Number, or the cast throws a ClassCastException.
            values[i] = ((Number) colors.get(i)).intValue();
        }
        this.colors = values;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (colors.length == 0) {
            return;
        }
        rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        if (rect.width() <= 0 || rect.height() <= 0) {
            return;
        }
        if (colors.length == 1) {
            // Clears any gradient left from an earlier draw, because a shader would override the
            // solid colour.
            paint.setShader(null);
            paint.setColor(colors[0]);
        } else {
            // Null positions spread the colours evenly, and CLAMP holds the end colours beyond the
            // rect.
            paint.setShader(new LinearGradient(rect.left, 0, rect.right, 0, colors, null, Shader.TileMode.CLAMP));
        }
        // A radius of half the height gives round ends.
        float radius = rect.height() / 2f;
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
