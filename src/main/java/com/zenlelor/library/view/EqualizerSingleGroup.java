/*
 * A single-choice group over the TextView leaves found anywhere inside this layout, indexed in
 * depth-first child order. A tap selects one item exclusively, unless the listener vetoes it in
 * onInterceptSelect, and then reports it through onItemSelected. setSelectIndex changes the
 * selection without calling the listener. Unless layoutMode is 1, each change in width resizes the
 * items in rows of four from that width. The theme key is read once when the view is built.
 */
package com.zenlelor.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.common.ui.VisualizerStyleable;

import lib.main.app.util.AppSettings;

import app.theme.ThemeApplier;

import com.lb.library.DisplayUtils;
import com.lb.library.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class EqualizerSingleGroup extends ConstraintLayout implements View.OnClickListener {

    /**
     * Filled by onFinishInflate; a view's position here is the index given to the listener.
     */
    private final List<View> items;

    public interface OnSingleSelectListener {

        void onItemSelected(EqualizerSingleGroup group, View view, int index);

        boolean onInterceptSelect(EqualizerSingleGroup group, View view, int index);
    }

    private OnSingleSelectListener selectListener;
    private int selectedIndex = -1;
    private final int itemPadding;
    private final String theme;

    private int layoutMode;


    public EqualizerSingleGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.getResources().obtainAttributes(attrs, VisualizerStyleable.EqualizerSingleGroup);
        if (null != ta) {
            // layoutMode 1 turns off the width-based item sizing in onSizeChanged.
            layoutMode = ta.getInt(0, 0);
            ta.recycle();
        }
        items = new ArrayList<>();
        theme = ThemeApplier.getInstance().getTheme().getThemeKey();
        itemPadding = DisplayUtils.dp2px(context, 8F);
    }

    private int indexOfItem(View item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    private void layoutItem(View item, int groupWidth, int index) {
        Context context = item.getContext();
        // Width is a share of a quarter of the group, capped at 116dp. For a 1080 px group on a
        // normal screen, 270 * 4.8 / 6 = 216 px, and padding is 270 / 6 = 45 px capped at 8dp. The
        // first item of each row of four gets a top margin of 2.5 times the padding, and the first
        // item of the second row (index 4) also gets the same bottom margin.
        float width = groupWidth / 4.0F * (AppSettings.isCompactScreen(context) ? 4.6f : 4.8f) / 6;
        width = Math.min(width, DisplayUtils.dp2px(context, 116F));
        float padding = groupWidth / 4.0F / 6;
        padding = Math.min(padding, DisplayUtils.dp2px(context, 8F));

        ConstraintLayout.LayoutParams lp = (LayoutParams) item.getLayoutParams();
        // A copy of the existing params is edited, so the constraints set in the layout are kept.
        LayoutParams params = new LayoutParams(lp);
        params.width = (int) width;
        if (index % 4 == 0) {
            int margin = (int) (padding * 2.5);
            params.topMargin = margin;
            int row = index / 4;
            if (row == 1) {
                params.bottomMargin = margin;
            }
        }


        item.setLayoutParams(params);
    }

    private void collectItems(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                collectItems((ViewGroup) child);
            } else if (child instanceof TextView) {
                child.setOnClickListener(this);
                items.add(child);
                // Under theme_03 each item gets 8dp of bottom padding; the theme key was read in
                // the constructor, so a later theme change does not affect it.
                if ("theme_03".equals(theme)) {
                    child.setPadding(0, 0, 0, itemPadding);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the selected item does nothing, and in particular does not call the listener
        // again.
        if (v.isSelected()) {
            return;
        }
        int index = indexOfItem(v);
        if (selectListener != null) {
            // A true return from onInterceptSelect leaves the selection and selectedIndex
            // unchanged.
            if (selectListener.onInterceptSelect(this, v, index)) {
                return;
            }
        }
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(i == index);
        }
        selectedIndex = index;
        if (selectListener != null) {
            selectListener.onItemSelected(this, v, index);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Clearing first stops a repeated inflate from listing the same children twice.
        items.clear();
        collectItems(this);
    }

    @Override
    protected void onSizeChanged(final int width, final int height, int oldwidth, int oldheight) {
        super.onSizeChanged(width, height, oldwidth, oldheight);
        // lastWidth starts at 0, so the first real width always triggers a layout; repeated calls
        // with the same width are skipped.
        if (lastWidth != width) {
            lastWidth = width;
            if (layoutMode != 1) {
                // The new item widths are applied in a posted task using the width captured here,
                // not during this size callback.
                ViewUtils.post(this, new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < items.size(); i++) {
                            View item = items.get(i);
                            layoutItem(item, width, i);
                        }
                    }
                });
            }

        }
    }

    private int lastWidth;

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setEnabled(enabled);
        }
    }

    public void setOnSingleSelectListener(OnSingleSelectListener listener) {
        this.selectListener = listener;
    }

    public void setSelectIndex(int index) {
        // Selection is updated without calling the listener. An index outside the list leaves
        // every item unselected.
        if (this.selectedIndex != index) {
            this.selectedIndex = index;
            for (int i = 0; i < items.size(); i++) {
                items.get(i).setSelected(index == i);
            }
        }
    }
}
