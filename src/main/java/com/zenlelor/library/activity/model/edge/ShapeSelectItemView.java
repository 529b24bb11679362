/*
 * Vertical, centred LinearLayout that resolves its two child views once. After inflation it takes
 * them from the XML children; when made in code it builds them at once from the styled attributes.
 * The setters style those children, so findOrCreateChildren must have run before they are called.
 */
package com.zenlelor.library.activity.model.edge;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An item of the edge-lighting choice: an icon over a label. The icon and label are the first
 * ImageView and TextView children of the layout; without them the item makes its own from
 * android:src and android:text. Being a group, it passes its selected state to both, so their
 * backgrounds and colours follow the selection.
 */
public class ShapeSelectItemView extends LinearLayout {

    // Ascending attribute ids, as obtainStyledAttributes needs.
    private static final int[] ATTRS = {android.R.attr.src, android.R.attr.text};

    private ImageView iconView;
    private TextView textView;
    private Drawable src;
    private CharSequence text;

    public ShapeSelectItemView(Context context) {
        this(context, null);
    }

    public ShapeSelectItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // src and text are read now and kept for findOrCreateChildren, which may run later.
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        src = a.getDrawable(0);
        text = a.getText(1);
        a.recycle();
        // Without attrs there is no inflation and no onFinishInflate, so the children are made
        // here; with attrs they wait until the XML children have been added.
        if (attrs == null) {
            findOrCreateChildren();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findOrCreateChildren();
    }

    private void findOrCreateChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only the first ImageView and the first TextView are taken; any later ones stay as
            // plain children.
            if (iconView == null && child instanceof ImageView) {
                iconView = (ImageView) child;
            } else if (textView == null && child instanceof TextView) {
                textView = (TextView) child;
            }
        }
        if (iconView == null) {
            iconView = new ImageView(getContext());
            iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iconView.setImageDrawable(src);
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
            // Index 0 puts a made icon above any label in the vertical layout, as a 48 dp square.
            addView(iconView, 0, new LayoutParams(size, size));
        }
        if (textView == null) {
            textView = new TextView(getContext());
            textView.setText(text);
            textView.setGravity(Gravity.CENTER);
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Leaves a 6 dp gap between the icon and the label.
            params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
            // Appended last, so it sits below the icon.
            addView(textView, params);
        }
    }

    public void setIconBackground(Drawable drawable) {
        // Needs the icon resolved, which happens after inflation or in the code-only constructor.
        iconView.setBackground(drawable);
    }

    public void setTextColor(ColorStateList colors) {
        textView.setTextColor(colors);
    }
}
