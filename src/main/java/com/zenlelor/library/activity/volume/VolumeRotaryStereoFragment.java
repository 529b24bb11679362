/*
 * Controls volume, boost and volume presets on a stereo screen: a rotary knob sets boost, a
 * horizontal bar sets volume, and a preset group and a mute icon complete the controls, all
 * writing to the shared EqualizerController with a source number followed by applyChanges. The
 * subscribed onVolumeChanged receives controller changes and updates every control except the one
 * named by the event's source. The layout is inflated into a root frame and replaced when the
 * orientation switches, so each view field is rebound at that point. Left and right visualizers
 * draw frame data while the fragment is registered, from onResume until onDestroy, or until onStop
 * when the volume dialog activity is not showing.
 */
package com.zenlelor.library.activity.volume;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.base.core.dialog.VolumeWarningDialog;
import lib.app.base.model.VibrationHelper;
import lib.app.base.model.event.ThemeChangeEvent;
import app.theme.ThemeApplier;
import app.theme.ThemeStyle;
import app.base.core.util.CustomToast;
import app.base.core.util.PreferenceManager;
import lib.bus.base.Subscribe;
import app.equalizer.core.audio.visualizer.FrameDataListener;
import app.equalizer.core.event.FrameData;
import lib.audio.base.event.PlayStateEvent;
import app.equalizer.core.event.VisualizerStateEvent;
import app.equalizer.core.event.VolumeChangeEvent;
import app.equalizer.core.manager.EqualizerController;
import app.equalizer.core.manager.PlayerLauncher;
import app.equalizer.core.manager.VolumePresets;

import com.zenlelor.library.activity.ActivityVolumeDialog;
import com.zenlelor.library.activity.base.BaseFragment;
import com.zenlelor.library.view.EqualizerSingleGroup;
import com.zenlelor.library.view.HorizontalSeekBar;
import com.zenlelor.library.view.rotate.RotateChangedListener;
import com.zenlelor.library.view.rotate.RotateView;
import com.zenlelor.library.view.visualizer.VisualizerViewBase;
import com.lb.library.ScreenUtil;

import sound.amplifier.volume.booster.R;

public class VolumeRotaryStereoFragment extends BaseFragment implements FrameDataListener, RotateChangedListener, HorizontalSeekBar.OnSeekChangeListener, EqualizerSingleGroup.OnSingleSelectListener {
    /**
     * Together with visualizerRight, used without null checks by the frame, play-state and
     * visualizer handlers, which therefore depend on bindViews having run.
     */
    protected VisualizerViewBase visualizerLeft;
    protected VisualizerViewBase visualizerRight;
    /**
     * Drives boost via onRotateChanged and is moved from code by onVolumeChanged.
     */
    protected RotateView rotaryAmplifier;

    private FrameLayout rootLayout;
    private HorizontalSeekBar boostSeekBar;
    private ImageView leftIcon;
    private EqualizerSingleGroup volumeGroup;
    /**
     * Records the orientation of the current layout so a configuration change rebuilds only when
     * the orientation really changes.
     */
    private boolean isLandscape;

    @Override
    protected int getLayoutId() { return R.layout.fragment_volume_root; }

    @Override
    public void initView(final View container, LayoutInflater inflater, Bundle savedInstanceState) {
        rootLayout = container.findViewById(R.id.equalizer_volume_root);
        isLandscape = ScreenUtil.isLandscape(activity);
        rebuildLayout(isLandscape);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Anything other than landscape, undefined included, counts as portrait.
        boolean nowLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape != nowLandscape) {
            isLandscape = nowLandscape;
            rebuildLayout(isLandscape);
        }
    }

    private int layoutResIdFor(boolean landscape) {
        return landscape ? R.layout.fragment_volume_02_landscape : R.layout.fragment_volume_02_portrait;
    }

    private void rebuildLayout(boolean landscape) {
        // Does nothing until initView has located the root frame.
        if (rootLayout != null) {
            LayoutInflater inflater = LayoutInflater.from(activity.getApplicationContext());
            // No parent is given, so layout params are not taken from rootLayout; the previous
            // tree is discarded next and the view fields are rebound to this one.
            View content = inflater.inflate(layoutResIdFor(landscape), null);
            rootLayout.removeAllViews();
            rootLayout.addView(content);
            bindViews(content, inflater);
            // Ordered after bindViews, since onThemeChange styles the knob and bar and, through
            // onVolumeChanged, loads the controller's volume and boost into the new views.
            onThemeChange(new ThemeChangeEvent(ThemeApplier.getInstance().getTheme()));
        }
    }

    private void bindViews(View container, LayoutInflater inflater) {
        visualizerLeft = container.findViewById(R.id.equalizer_visualizer_left);
        visualizerRight = container.findViewById(R.id.equalizer_visualizer_right);

        rotaryAmplifier = container.findViewById(R.id.equalizer_amplifier);
        rotaryAmplifier.setOnRotateChangedListener(this);
        // The toast helper is tied to the hosting activity and recreated on each rebuild.
        rotaryAmplifier.setCustomToast(new CustomToast(activity));

        boostSeekBar = container.findViewById(R.id.volume_boost_progress);
        boostSeekBar.setOnSeekBarChangeListener(this);

        leftIcon = container.findViewById(R.id.volume_icon_left);
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between the current volume and the volume kept before muting
                float volume = EqualizerController.getInstance().getVolume();
                // Muted means exactly zero. For example, from 0 the pre-mute volume is set back,
                // while from 0.8 mute is called with 0.8.
                if (volume == 0F) {
                    volume = EqualizerController.getInstance().getVolumeBeforeMute();
                    EqualizerController.getInstance().setVolume(volume, 100);
                } else {
                    EqualizerController.getInstance().mute(volume, 100);
                }
                EqualizerController.getInstance().applyChanges(false, false, false);
            }
        });

        volumeGroup = container.findViewById(R.id.volume_group_container);
        volumeGroup.setOnSingleSelectListener(this);

        // Aligns both visualizers with the current visualizer setting and play state, which the
        // views could not have received as events before they existed.
        onVisualizerStateChanged(VisualizerStateEvent.create(EqualizerController.getInstance().isVisualizerEnabled()));
        onPlayStateChanged(new PlayStateEvent(PlayerLauncher.isPlaying()));
    }

    private void setLeftIconSelected(boolean selected) {
        if (leftIcon != null) leftIcon.setSelected(selected);
    }

    @Override
    public void onItemSelected(EqualizerSingleGroup group, View lastView, int index) {
        // Skips -1, which stands for no selection.
        if (index != -1) {
            float[] pairValue = VolumePresets.getValues(index, VolumePresets.defaultPresets);
            // Applies the preset's volume and boost pair with source 7, so onVolumeChanged keeps
            // the selection that was just made; the left icon is marked only for preset 0.
            EqualizerController.getInstance().setVolume(pairValue[0], 7);
            EqualizerController.getInstance().setBoost(pairValue[1], true, 7);
            EqualizerController.getInstance().applyChanges(false, false, false);
            setLeftIconSelected(index == 0);
        }
    }

    @Override
    public void onFrameData(FrameData frameData) {
        // The same spectrum is drawn on both sides.
        visualizerLeft.updateSpectrum(frameData.getData());
        visualizerRight.updateSpectrum(frameData.getData());
    }

    @Override
    public boolean onInterceptSelect(final EqualizerSingleGroup group, final View lastView, final int index) {
        // Index 7 is only selected after the warning dialog, while that warning is enabled
        if (index == 7 && PreferenceManager.getInstance().isVolumeWarningEnabled()) {
            VolumeWarningDialog dialog = VolumeWarningDialog.newInstance(0);
            dialog.setCallback(new VolumeWarningDialog.Callback() {
                @Override
                public void onResult(boolean cancelled) {
                    if (!cancelled) {
                        // Once accepted, the warning is switched off for later taps and index 7 is
                        // selected and applied here, because the tap was intercepted.
                        PreferenceManager.getInstance().setVolumeWarningEnabled(false);
                        group.setSelectIndex(index);
                        VolumeRotaryStereoFragment.this.onItemSelected(group, lastView, index);
                    }
                }
            });
            dialog.show(activity.getSupportFragmentManager(), null);
            return true;
        }
        return false;
    }

    @Override
    public void onProgressChanged(HorizontalSeekBar horizontalSeekBar, int progress, boolean fromUser) {
        // Only changes flagged as made by the user reach the controller, so positions set from
        // code are not written back.
        if (fromUser) {
            VibrationHelper.getInstance().vibrate();
            // Progress is divided by the bar's maximum; for example, 80 of 100 gives volume 0.8.
            // Source 4 stops onVolumeChanged from repositioning the bar during a drag.
            float gain = progress / (float) horizontalSeekBar.getMax();
            EqualizerController.getInstance().setVolume(gain, 4);
            EqualizerController.getInstance().applyChanges(false, false, false);
        }
    }

    @Override
    public void onStartTrackingTouch(HorizontalSeekBar horizontalSeekBar) {}

    @Override
    public void onStopTrackingTouch(HorizontalSeekBar horizontalSeekBar) {}

    @Override
    public void onRotateChanged(RotateView view, int progress) {
        // Applies every reported rotation without a from-user check. Progress is in hundredths, so
        // 120 becomes boost 1.2F, and source 6 stops onVolumeChanged from moving the knob back.
        VibrationHelper.getInstance().vibrate();
        float boost = progress / 100F;
        EqualizerController.getInstance().setBoost(boost, true, 6);
        EqualizerController.getInstance().applyChanges(false, false, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only visualizers that were bound are stopped; the frame listener is then removed so no
        // more frames reach this fragment.
        if (visualizerLeft != null) visualizerLeft.setVisualizerEnable(false);
        if (visualizerRight != null) visualizerRight.setVisualizerEnable(false);
        EqualizerController.getInstance().unregisterListener(this);
    }

    @Subscribe
    public void onPlayStateChanged(PlayStateEvent e) {
        visualizerLeft.setPlaying(e.isPlaying());
        visualizerRight.setPlaying(e.isPlaying());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Source 0 is skipped by none of the checks in onVolumeChanged, so every control is
        // reloaded from the controller.
        onVolumeChanged(VolumeChangeEvent.create(EqualizerController.getInstance().getVolume(), EqualizerController.getInstance().getBoost(), 0));
        setFrameDataListening(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Frame data keeps flowing while the volume dialog activity is showing; otherwise the
        // listener is removed.
        setFrameDataListening(ActivityVolumeDialog.isShowing());
    }

    public void setFrameDataListening(boolean use) {
        if (use) EqualizerController.getInstance().registerListener(this);
        else EqualizerController.getInstance().unregisterListener(this);
    }

    @Override
    @Subscribe
    public void onThemeChange(ThemeChangeEvent e) {
        super.onThemeChange(e);
        onVolumeChanged(VolumeChangeEvent.create(EqualizerController.getInstance().getVolume(), EqualizerController.getInstance().getBoost(), 0));
        ThemeStyle style = e.getTheme();
        rotaryAmplifier.setStyleType(style);
        boostSeekBar.setStyleType(style);
    }

    @Subscribe
    public void onVisualizerStateChanged(VisualizerStateEvent visualizerState) {
        visualizerLeft.setVisualizerEnable(visualizerState.isEnabled());
        visualizerRight.setVisualizerEnable(visualizerState.isEnabled());
    }

    @Subscribe
    public void onVolumeChanged(VolumeChangeEvent event) {
        // The knob ignores source 6, its own change. Otherwise boost becomes truncated hundredths;
        // for example, 0.5 sets 50 and 1.999 sets 199.
        if (event.getSource() != 6) {
            rotaryAmplifier.setProgress((int) (event.getBoost() * 100));
        }
        // The volume bar ignores sources 4, 6 and 8. For example, volume 0.25 with a maximum of
        // 100 sets progress 25.
        if (event.getSource() != 4 && event.getSource() != 6 && event.getSource() != 8) {
            boostSeekBar.setProgress((int) (event.getVolume() * boostSeekBar.getMax()));
        }
        // Source 7 comes from onItemSelected, which has already set the selection, so the preset
        // is re-derived only for other sources.
        if (event.getSource() != 7) {
            // Looks up the preset for this volume and boost pair; the result sets the group
            // selection and marks the left icon only for preset 0.
            int volumeIndex = VolumePresets.indexOf(event.getVolume(), event.getBoost(), VolumePresets.defaultPresets);
            volumeGroup.setSelectIndex(volumeIndex);
            setLeftIconSelected(volumeIndex == 0);
        }
    }
}
