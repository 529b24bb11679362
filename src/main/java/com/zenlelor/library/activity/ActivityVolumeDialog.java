/*
 * Floating volume panel. show() raises the static showing flag before launch, and finishing or
 * destroying lowers it. initView binds the bar and fills it from the controller's current volume.
 * User drags write the volume back tagged with source 4. VolumeChangeEvents from the bus move the
 * bar only when another source caused them, while the percentage label follows every event.
 */
package com.zenlelor.library.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.equalizer.core.event.VolumeChangeEvent;
import app.equalizer.core.manager.EqualizerController;
import lib.app.base.model.VibrationHelper;
import lib.app.base.model.event.ThemeChangeEvent;
import lib.bus.base.Subscribe;

import com.zenlelor.library.activity.base.BaseActivity;
import com.zenlelor.library.view.HorizontalSeekBar;

import sound.amplifier.volume.booster.R;

/**
 * Small floating volume panel that the volume keys open over any screen. Its bar is bound to the
 * controller's music volume (source 4, like the volume screens' bars). It closes on Back or a tap
 * outside.
 */
public class ActivityVolumeDialog extends BaseActivity implements HorizontalSeekBar.OnSeekChangeListener {
    private static boolean showing;

    private HorizontalSeekBar seekBar;
    private TextView valueView;

    public static void show(Context context) {
        // Raised before the activity exists, so an isShowing check right after show() already
        // returns true.
        showing = true;
        Intent intent = new Intent(context, ActivityVolumeDialog.class);
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * True from show() until the panel closes.
     */
    public static boolean isShowing() {
        return showing;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        showing = true;
        // Set before super.onCreate, so the dialog theme applies to the window.
        setTheme(R.style.AudioVolumeDialogTheme);
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(true);
        // The panel is 90% of the screen width (1080 px gives 972 px), and its height wraps the
        // content.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9f);
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_volume_dialog;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        valueView = rootView.findViewById(R.id.volume_dialog_value);
        seekBar = rootView.findViewById(R.id.volume_dialog_seek_bar);
        seekBar.setOnSeekBarChangeListener(this);
        // Source 0 is not 4, so this fills both the bar and the label from the current volume.
        onVolumeChanged(VolumeChangeEvent.create(EqualizerController.getInstance().getVolume(),
                EqualizerController.getInstance().getBoost(), 0));
    }

    @Override
    protected boolean shouldInitStatusBar() {
        return false;
    }

    @Override
    protected boolean hasEdgeLighting() {
        return false;
    }

    @Override
    public void finish() {
        // Cleared as soon as finishing starts; onDestroy clears it again for a destroy that did
        // not go through finish.
        showing = false;
        super.finish();
    }

    @Override
    protected void onDestroy() {
        showing = false;
        super.onDestroy();
    }

    @Override
    @Subscribe
    public void onThemeChange(ThemeChangeEvent event) {
        super.onThemeChange(event);
        // seekBar is null until initView has run.
        if (seekBar != null) {
            seekBar.setStyleType(event.getTheme());
        }
    }

    /**
     * The bar skips its own drags (source 4); the percentage always follows.
     */
    @Subscribe
    public void onVolumeChanged(VolumeChangeEvent event) {
        if (event.getSource() != 4) {
            // The fraction becomes progress by truncation: 0.456 with a max of 100 gives 45, while
            // the label rounds to 46.
            seekBar.setProgress((int) (event.getVolume() * seekBar.getMax()));
        }
        valueView.setText(getString(R.string.audio_volume_percent, Math.round(event.getVolume() * 100)));
    }

    @Override
    public void onStartTrackingTouch(HorizontalSeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(HorizontalSeekBar seekBar, int progress, boolean fromUser) {
        // Only changes made by the user are written back to the controller.
        if (fromUser) {
            VibrationHelper.getInstance().vibrate();
            // Progress over max gives the fraction, so 30 of 100 gives 0.3. Source 4 makes
            // onVolumeChanged leave the bar alone when this change comes back as an event.
            EqualizerController.getInstance().setVolume((float) progress / seekBar.getMax(), 4);
            EqualizerController.getInstance().applyChanges(false, false, false);
        }
    }

    @Override
    public void onStopTrackingTouch(HorizontalSeekBar seekBar) {
    }
}
