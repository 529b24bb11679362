/*
 * Shows a volume screen in which a rotary boost knob, a horizontal volume bar, a preset group and
 * a mute icon all write to the EqualizerController singleton, while two visualizers draw incoming
 * spectrum frames. Every write carries a source tag, and onVolumeChanged uses that tag to skip
 * redrawing the widget that started the change. The content is inflated per orientation into a
 * fixed FrameLayout. Each inflation is followed by bindViews, which hooks up listeners and seeds
 * the visualizers, and by onThemeChange, which resyncs and restyles the widgets. Listening to the
 * controller begins in onResume and ends in onStop unless the volume dialog activity is showing.
 */
package com.zenlelor.library.activity.volume;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.base.core.dialog.VolumeWarningDialog;
import app.theme.ThemeApplier;
import app.theme.ThemeStyle;

import lib.app.base.model.VibrationHelper;
import lib.app.base.model.event.ThemeChangeEvent;
import app.base.core.util.CustomToast;
import app.base.core.util.PreferenceManager;
import app.equalizer.core.audio.visualizer.FrameDataListener;
import app.equalizer.core.event.FrameData;
import lib.audio.base.event.PlayStateEvent;
import app.equalizer.core.event.VisualizerStateEvent;
import app.equalizer.core.event.VolumeChangeEvent;
import app.equalizer.core.manager.EqualizerController;
import app.equalizer.core.manager.PlayerLauncher;
import app.equalizer.core.manager.VolumePresets;
import lib.bus.base.Subscribe;

import com.zenlelor.library.activity.ActivityVolumeDialog;
import com.zenlelor.library.activity.base.BaseFragment;
import com.zenlelor.library.view.EqualizerSingleGroup;
import com.zenlelor.library.view.HorizontalSeekBar;
import com.zenlelor.library.view.rotate.RotateChangedListener;
import com.zenlelor.library.view.rotate.RotateView;
import com.zenlelor.library.view.visualizer.VisualizerViewBase;
import com.lb.library.ScreenUtil;

import sound.amplifier.volume.booster.R;

public class VolumeFragment06 extends BaseFragment implements FrameDataListener, RotateChangedListener,
        HorizontalSeekBar.OnSeekChangeListener, EqualizerSingleGroup.OnSingleSelectListener {

    /**
     * Holder that survives rotations; only its children are replaced, and reloadLayout skips all
     * work if this was not found.
     */
    private FrameLayout rootLayout;

    protected VisualizerViewBase visualizerLeft;
    protected VisualizerViewBase visualizerRight;

    protected RotateView amplifier;
    private HorizontalSeekBar volumeBoostBar;

    private ImageView volumeIcon;
    private EqualizerSingleGroup groupContainer;
    /**
     * Orientation of the views now inflated, compared in onConfigurationChanged so that other
     * configuration changes do not trigger a rebuild.
     */
    private boolean isLandscape;


    @Override
    public void onItemSelected(EqualizerSingleGroup parent, View view, int position) {
        // -1 stands for no selection and is ignored.
        if (position != -1) {
            // The first entry is written as volume and the second as boost. Tag 7 stops
            // onVolumeChanged from recomputing the preset index and replacing this pick.
            float[] pair = VolumePresets.getValues(position, VolumePresets.defaultPresets);

            EqualizerController.getInstance().setVolume(pair[0], 7);
            EqualizerController.getInstance().setBoost(pair[1], true, 7);
            EqualizerController.getInstance().applyChanges(false, false, false);

            // The icon's selected state tracks preset 0, matching the rule used in
            // onVolumeChanged.
            setVolumeIconSelected(position == 0);
        }
    }

    /**
     * Safe to call before bindViews, since a null icon is simply skipped.
     */
    private void setVolumeIconSelected(boolean selected) {
        if (volumeIcon != null) {
            volumeIcon.setSelected(selected);
        }
    }

    @Override
    public void onFrameData(FrameData data) {
        // Both visualizers receive the same data and neither is null-checked, so frames must only
        // come after bindViews.
        visualizerLeft.updateSpectrum(data.getData());
        visualizerRight.updateSpectrum(data.getData());
    }

    @Override
    public boolean onInterceptSelect(EqualizerSingleGroup parent, View view, int position) {
        // item 7 is only selected after the confirmation dialog while the prompt setting is on
        if (position == 7) {
            PreferenceManager preference = PreferenceManager.getInstance();
            // Confirming switches the warning preference off, so later selections of item 7 bypass
            // the dialog and reach return false.
            if (preference.isVolumeWarningEnabled()) {
                VolumeWarningDialog dialog = VolumeWarningDialog.newInstance(0);
                dialog.setCallback(new VolumeWarningDialog.Callback() {
                    @Override
                    public void onResult(boolean cancelled) {
                        if (!cancelled) {
                            preference.setVolumeWarningEnabled(false);
                            parent.setSelectIndex(position);
                            onItemSelected(parent, view, position);
                        }
                    }
                });
                dialog.show(activity.getSupportFragmentManager(), null);
                // Returning true keeps the group from selecting the item now. Selection happens in
                // the callback only on confirmation, and cancelling leaves the earlier item
                // selected.
                return true;
            }
        }
        return false;
    }

    @Override
    public void onStartTrackingTouch(HorizontalSeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(HorizontalSeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic updates from onVolumeChanged have fromUser false, so they never loop back
        // into the controller. Example: progress 80 on a max of 100 gives volume 0.8, written with
        // tag 4 so the bar isn't reset while dragged.
        if (fromUser) {
            VibrationHelper.getInstance().vibrate();
            float boost_volume = (float) progress / seekBar.getMax();
            EqualizerController.getInstance().setVolume(boost_volume, 4);
            EqualizerController.getInstance().applyChanges(false, false, false);
        }
    }

    @Override
    public void onStopTrackingTouch(HorizontalSeekBar seekBar) {

    }

    @Override
    public void onRotateChanged(RotateView view, int progress) {
        VibrationHelper.getInstance().vibrate();
        // The progress is divided by 100 into a boost fraction, e.g. 40 gives 0.4. Source 6 keeps the
        // knob and the bar from being rewritten during the turn.
        EqualizerController.getInstance().setBoost(progress / 100f, true, 6);
        EqualizerController.getInstance().applyChanges(false, false, false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A rebuild happens only when the orientation has actually changed.
        boolean landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape != landscape) {
            isLandscape = landscape;
            reloadLayout(isLandscape);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Null checks allow for views that were never bound because rootLayout was absent.
        if (visualizerLeft != null) {
            visualizerLeft.setVisualizerEnable(false);
        }

        if (visualizerRight != null) {
            visualizerRight.setVisualizerEnable(false);
        }

        // Unregistering here happens regardless of the state setListening left behind.
        EqualizerController.getInstance().unregisterListener(this);
    }

    @Subscribe
    public void onPlayStateChanged(PlayStateEvent event) {
        visualizerLeft.setPlaying(event.isPlaying());
        visualizerRight.setPlaying(event.isPlaying());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tag 0 is in no skip list, so the knob, the bar and the preset group all take the
        // controller's current values before listening resumes.
        onVolumeChanged(VolumeChangeEvent.create(
                EqualizerController.getInstance().getVolume(),
                EqualizerController.getInstance().getBoost(),
                0));

        setListening(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Listening continues past onStop only while the volume dialog activity is showing.
        setListening(ActivityVolumeDialog.isShowing());
    }

    @Override
    @Subscribe
    public void onThemeChange(ThemeChangeEvent event) {
        super.onThemeChange(event);
        // Syncs widgets before applying styles. reloadLayout calls this right after binding, so it
        // also gives new views their first values.
        onVolumeChanged(VolumeChangeEvent.create(
                EqualizerController.getInstance().getVolume(),
                EqualizerController.getInstance().getBoost(),
                0));

        ThemeStyle style = event.getTheme();
        amplifier.setStyleType(style);
        volumeBoostBar.setStyleType(style);
    }

    @Subscribe
    public void onVisualizerStateChanged(VisualizerStateEvent state) {
        visualizerLeft.setVisualizerEnable(state.isEnabled());
        visualizerRight.setVisualizerEnable(state.isEnabled());
    }

    @Subscribe
    public void onVolumeChanged(VolumeChangeEvent event) {
        // Changes tagged 6 come from the knob itself, so its position is not overwritten during a
        // turn.
        if (event.getSource() != 6) {
            amplifier.setProgress((int) (event.getBoost() * 100));
        }

        // Bar updates are skipped for tag 4, which comes from its own drags, and for tags 6 and 8.
        if (event.getSource() != 4
                && event.getSource() != 6
                && event.getSource() != 8) {
            // This reverses onProgressChanged: volume 0.3 with max 100 gives 30.
            volumeBoostBar.setProgress((int) (event.getVolume() * volumeBoostBar.getMax()));
        }

        // With tag 7 a preset was just chosen, so the group keeps that choice instead of a
        // recomputed index.
        if (event.getSource() != 7) {
            int preset_num = VolumePresets.indexOf(event.getVolume(), event.getBoost(), VolumePresets.defaultPresets);
            groupContainer.setSelectIndex(preset_num);
            setVolumeIconSelected(preset_num == 0);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_volume_root;
    }

    @Override
    public void initView(View root, LayoutInflater inflater, Bundle savedInstanceState) {
        rootLayout = root.findViewById(R.id.equalizer_volume_root);
        // The first orientation comes from the activity, since no configuration change has been
        // delivered yet.
        isLandscape = ScreenUtil.isLandscape(activity);
        reloadLayout(isLandscape);
    }



    private void reloadLayout(boolean isLandscape) {
        // bindViews must run before onThemeChange, because onThemeChange uses the knob, bar and
        // group fields it assigns.
        if (rootLayout != null) {
            LayoutInflater layoutInflater = LayoutInflater.from(activity.getApplicationContext());
            View root = layoutInflater.inflate(getLayoutResId(isLandscape), null);
            // Clearing first leaves only the new orientation's content attached, and every view
            // field is then pointed at the new views.
            rootLayout.removeAllViews();
            rootLayout.addView(root);
            bindViews(root, layoutInflater);

            onThemeChange(new ThemeChangeEvent(ThemeApplier.getInstance().getTheme()));
        }
    }

    private int getLayoutResId(boolean isLandscape) {
        return isLandscape ? R.layout.fragment_volume_06_landscape : R.layout.fragment_volume_06_portrait;
    }

    private void bindViews(View root, LayoutInflater inflater) {
        visualizerLeft = root.findViewById(R.id.equalizer_visualizer_left);
        visualizerRight = root.findViewById(R.id.equalizer_visualizer_right);

        amplifier = root.findViewById(R.id.equalizer_amplifier);
        amplifier.setOnRotateChangedListener(this);
        amplifier.setCustomToast(new CustomToast(activity));

        volumeBoostBar = root.findViewById(R.id.volume_boost_progress);
        volumeBoostBar.setOnSeekBarChangeListener(this);

        volumeIcon = root.findViewById(R.id.volume_icon_left);
        volumeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle mute: restore the last volume when muted, otherwise mute
                float volume = EqualizerController.getInstance().getVolume();
                if (volume == 0f) {
                    // Tag 100 appears in no skip list in onVolumeChanged, so any event for this
                    // toggle refreshes all three widgets.
                    EqualizerController.getInstance().setVolume(EqualizerController.getInstance().getVolumeBeforeMute(), 100);

                } else {
                    EqualizerController.getInstance().mute(volume, 100);
                }
                EqualizerController.getInstance().applyChanges(false, false, false);
            }
        });

        groupContainer = root.findViewById(R.id.volume_group_container);
        groupContainer.setOnSingleSelectListener(this);

        // Gives the new visualizers the current visualizer-enabled flag and the player's current
        // playing state.
        onVisualizerStateChanged(VisualizerStateEvent.create(EqualizerController.getInstance().isVisualizerEnabled()));
        onPlayStateChanged(new PlayStateEvent(PlayerLauncher.isPlaying()));
    }

    /**
     * Toggles this fragment's registration with the controller; it is switched on in onResume and
     * kept or dropped in onStop.
     */
    public void setListening(boolean listen) {
        if (listen) {
            EqualizerController.getInstance().registerListener(this);
        } else {
            EqualizerController.getInstance().unregisterListener(this);
        }
    }

}
