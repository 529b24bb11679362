/*
 * Draws its text centred on a white oval GradientDrawable, which the constructor creates and sets
 * as the background.
 */
package com.zenlelor.library.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The number badge of the gift button. Its background is always a GradientDrawable, which
 * ThemeApplier re-colours.
 */
public class AppWallCountView extends AppCompatTextView {

    public AppWallCountView(Context context) {
        // Passes null attributes so both constructors share the same background setup.
        this(context, null);
    }

    public AppWallCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.WHITE);
        setBackground(background);
        setGravity(Gravity.CENTER);
    }
}
