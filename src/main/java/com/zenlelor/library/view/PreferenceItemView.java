/*
 * Binds a row to a boolean preference. onFinishInflate finds the box and loads the stored value,
 * setSelected mirrors the state onto the box, and performClick toggles, saves and notifies. A key
 * exists only when the row has an id; without one the row still toggles, but nothing is read or
 * stored.
 */
package com.zenlelor.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.base.core.util.PreferenceManager;

/**
 * A settings row. Its children come from the layout: a title, and for a toggle row a SelectBox
 * tagged "equalizerSelectBox". A toggle row keeps its state in PreferenceManager under its own
 * id's entry name (e.g. "pref_use_english"). A tap flips, saves and reports it, unless the screen
 * has set its own click listener on the row and so handles the tap itself.
 */
public class PreferenceItemView extends LinearLayout {

    private SelectBox selectBox;
    private OnPreferenceChangedListener listener;

    public PreferenceItemView(Context context) {
        this(context, null);
    }

    public PreferenceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Makes the row clickable so that taps reach performClick.
        setClickable(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // findViewWithTag looks at the row itself and all its descendants.
        View box = findViewWithTag("equalizerSelectBox");
        if (box instanceof SelectBox) {
            selectBox = (SelectBox) box;
            // The row takes the taps, so the box only shows the state.
            selectBox.setClickable(false);
        }
        refresh();
    }

    public void setOnPreferenceChangedListener(OnPreferenceChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Re-reads the stored state of a toggle row.
     */
    public void refresh() {
        String key = getKey();
        if (selectBox != null && key != null) {
            // A value that was never stored reads as false.
            setSelected(PreferenceManager.getInstance().getBoolean(key, false));
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selectBox != null) {
            selectBox.setSelected(selected);
        }
    }

    @Override
    public boolean performClick() {
        // A row with its own click listener, or without a box, behaves as a plain clickable view.
        if (hasOnClickListeners() || selectBox == null) {
            return super.performClick();
        }
        // The super call runs the standard click handling first; no click listener is set on this
        // path.
        super.performClick();
        boolean selected = !isSelected();
        setSelected(selected);
        String key = getKey();
        if (key != null) {
            PreferenceManager.getInstance().putBoolean(key, selected);
        }
        if (listener != null) {
            listener.onPreferenceChanged(this, selected);
        }
        return true;
    }

    private String getKey() {
        // The key is the id's resource entry name, so renaming the id in the layout changes which
        // preference is used.
        return getId() == View.NO_ID ? null : getResources().getResourceEntryName(getId());
    }

    public interface OnPreferenceChangedListener {

        void onPreferenceChanged(PreferenceItemView item, boolean isSelected);
    }
}
