/*
 * Base for dialog fragments that sizes and places their window through overridable hooks. onCreate
 * fixes an untitled Holo light dialog style. onStart copies gravity, width, height, dim,
 * animation, soft-input mode and background into the window, and onConfigurationChanged re-applies
 * width and height when the orientation flips. isBottomAligned switches the default gravity,
 * background and animation together between a bottom-anchored look and a centered one.
 */
package com.zenlelor.library.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.lb.library.ScreenUtil;

import sound.amplifier.volume.booster.R;

public abstract class BaseDialogFragment extends DialogFragment {
    protected Activity activity;
    /**
     * Orientation the window was last sized for; compared in onConfigurationChanged so unchanged
     * orientations cause no resize.
     */
    protected boolean isLandscape;

    private DialogInterface.OnDismissListener dismissListener;

    protected boolean isCancelableOnTouchOutside() {
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
        // Taken after super.onAttach from the activity's current configuration.
        isLandscape = ScreenUtil.isLandscape(activity.getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean isLandscape = ScreenUtil.isLandscape(newConfig);
        // Only a landscape/portrait flip resizes the window; other configuration changes leave it
        // alone.
        if (this.isLandscape != isLandscape) {
            this.isLandscape = isLandscape;
            Window window = getDialog().getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                if (params != null) {
                    params.width = getWidth(newConfig);
                    params.height = getHeight(newConfig);
                    window.setAttributes(params);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
        setShowsDialog(true);
        setCancelable(true);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        if (window != null) {
            Configuration configuration = activity.getResources().getConfiguration();
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = getGravity();
            params.width = getWidth(configuration);
            params.height = getHeight(configuration);
            params.horizontalMargin = 0;
            params.dimAmount = getDimAmount();
            params.windowAnimations = getWindowAnimations();
            int softInputMode = getSoftInputMode();
            // -1 is getSoftInputMode's "no preference" value, which leaves the window's existing
            // mode in place.
            if (softInputMode != -1) {
                params.softInputMode = softInputMode;
            }
            window.setAttributes(params);
            window.setBackgroundDrawable(getBackgroundDrawable());
        }
        // Outside-touch cancelling follows isCancelableOnTouchOutside and is applied after the
        // window attributes.
        dialog.setCanceledOnTouchOutside(isCancelableOnTouchOutside());
    }

    protected Drawable getBackgroundDrawable() {
        // Bottom-aligned dialogs get an opaque light grey fill; centered ones use the dark dialog
        // drawable.
        return isBottomAligned() ? new ColorDrawable(0xFFE7E7E7) : activity.getResources().getDrawable(R.drawable.dialog_bg_black);
    }

    protected float getDimAmount() {
        // Half-strength dimming behind the dialog.
        return 0.5f;
    }

    protected int getGravity() {
        return isBottomAligned() ? Gravity.BOTTOM : Gravity.CENTER;
    }

    protected int getHeight(Configuration configuration) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected int getSoftInputMode() {
        return -1;
    }

    protected int getWidth(Configuration configuration) {
        // 90% of the screen width, e.g. 972 px on a 1080 px wide screen; the configuration
        // argument is unused here but available to overrides.
        return ScreenUtil.getScreenWidthByRatio(activity, 0.9f);
    }

    protected int getWindowAnimations() {
        return isBottomAligned() ? R.style.dialog_anim_translate_style : R.style.dialog_anim_scale_style;
    }

    protected boolean isBottomAligned() {
        return false;
    }
}
