/*
 * FrameLayout with one icon view, resolved like the select items. After inflation it is the first
 * ImageView child; in code it is built from android:src and centred at 48 dp. setIconBackground
 * paints that icon, so the icon must be resolved first.
 */
package com.zenlelor.library.activity.model.edge;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A tuning button of the edge-lighting screen: an icon on a rounded background that ThemeApplier
 * sets. The icon is the first ImageView child of the layout, or one made from android:src.
 */
public class ShapeTuneItemView extends FrameLayout {

    private static final int[] ATTRS = {android.R.attr.src};

    private ImageView iconView;
    private Drawable src;

    public ShapeTuneItemView(Context context) {
        this(context, null);
    }

    public ShapeTuneItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        src = a.getDrawable(0);
        a.recycle();
        // No attrs means no onFinishInflate call, so the icon is built here.
        if (attrs == null) {
            findOrCreateIcon();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findOrCreateIcon();
    }

    private void findOrCreateIcon() {
        // The loop condition stops at the first ImageView found.
        for (int i = 0; i < getChildCount() && iconView == null; i++) {
            View child = getChildAt(i);
            if (child instanceof ImageView) {
                iconView = (ImageView) child;
            }
        }
        if (iconView == null) {
            iconView = new ImageView(getContext());
            iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // src is null when the attribute is unset, which leaves the icon empty.
            iconView.setImageDrawable(src);
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
            addView(iconView, new LayoutParams(size, size, Gravity.CENTER));
        }
    }

    public void setIconBackground(Drawable drawable) {
        iconView.setBackground(drawable);
    }
}
