/*
 * Image view that flips its selected state on each click and reports every change to one listener.
 * The fromUser flag is true for clicks and false for calls to setSelected from code.
 */
package com.zenlelor.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 点击选择框，会自动更改选择结果
 */
public class SelectBox extends AppCompatImageView implements View.OnClickListener {
    private OnSelectChangedListener listener;

    public SelectBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public OnSelectChangedListener getOnSelectChangedListener() {
        return listener;
    }

    @Override
    public void onClick(View v) {
        // Calling super directly skips this class's setSelected override, so a click produces
        // exactly one callback, with fromUser true.
        super.setSelected(!isSelected());
        if (listener != null) {
            listener.onSelectChanged(this, true, isSelected());
        }
    }

    public void setOnSelectChangedListener(OnSelectChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Any call from code notifies the listener, even when the state does not change.
        if (this.listener != null) {
            this.listener.onSelectChanged(this, false, isSelected());
        }
    }

    public interface OnSelectChangedListener {

        void onSelectChanged(SelectBox selectBox, boolean fromUser, boolean isSelected);
    }
}
