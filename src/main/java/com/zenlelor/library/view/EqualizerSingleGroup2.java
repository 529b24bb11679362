/*
 * A single-choice group like EqualizerSingleGroup but without sizing or theming. Its items are any
 * views tagged "SelectItem", plus untagged TextView leaves reached through untagged containers.
 * The listener gets only the group and the index. A tap can be vetoed by onInterceptSelect, while
 * setSelectIndex and selectFirst change the selection without calling the listener.
 */
package com.zenlelor.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;
import java.util.List;

public class EqualizerSingleGroup2 extends ConstraintLayout implements View.OnClickListener {

    private final List<View> items;

    public interface OnSingleSelectListener {

        void onItemSelected(EqualizerSingleGroup2 group, int index);

        boolean onInterceptSelect(EqualizerSingleGroup2 group, int index);
    }

    private OnSingleSelectListener selectListener;
    private int selectedIndex = -1;

    public EqualizerSingleGroup2(Context context, AttributeSet attrs) {
        super(context, attrs);
        items = new ArrayList<>();
    }

    private void collectItems(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            // A tagged ViewGroup becomes one item and its children are not searched; untagged
            // groups are searched and not added.
            if ("SelectItem".equals(child.getTag())) {
                // a tagged view is an item itself, whatever its type
            } else if (child instanceof ViewGroup) {
                collectItems((ViewGroup) child);
                continue;
            } else if (!(child instanceof TextView)) {
                continue;
            }
            child.setOnClickListener(this);
            items.add(child);
        }
    }

    private int indexOfItem(View item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onClick(View v) {
        // A tap on the selected item is ignored without calling the listener.
        if (v.isSelected()) {
            return;
        }
        int index = indexOfItem(v);
        if (selectListener != null) {
            // A true return cancels the tap and leaves the selection as it was.
            if (selectListener.onInterceptSelect(this, index)) {
                return;
            }
        }
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(i == index);
        }
        selectedIndex = index;
        if (selectListener != null) {
            selectListener.onItemSelected(this, index);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Clearing first keeps a repeated inflate from adding items twice.
        items.clear();
        collectItems(this);
    }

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
        // The listener is not told. An out-of-range index clears every item's selected state.
        if (this.selectedIndex != index) {
            this.selectedIndex = index;
            for (int i = 0; i < items.size(); i++) {
                items.get(i).setSelected(index == i);
            }
        }
    }

    public void selectFirst() {
        // selectedIndex becomes 0 even when the group has no items, and neither listener method is
        // called.
        if (selectedIndex == 0) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(i == 0);
        }
        selectedIndex = 0;
    }
}
