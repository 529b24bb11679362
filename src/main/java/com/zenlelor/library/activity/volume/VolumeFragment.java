/*
 * Volume screen with a rotary amplifier for boost, a horizontal seek bar for volume, a preset
 * group of volume/boost pairs from VolumePresets and a mute icon, plus two spectrum visualizers
 * fed with frame data. Each control writes to EqualizerController with its own number (4 for the
 * seek bar, 6 for the amplifier, 7 for presets, 100 for the icon) and then calls applyChanges.
 * onVolumeChanged skips a control when the event's source is that control's number. The inner
 * layout is inflated for the current orientation into a container and rebuilt on rotation. Frame
 * data arrives only while the fragment is registered, from resume until stop.
 */
package com.zenlelor.library.activity.volume;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.equalizer.core.audio.visualizer.FrameDataListener;
import app.equalizer.core.event.FrameData;
import app.equalizer.core.event.VisualizerStateEvent;
import app.equalizer.core.event.VolumeChangeEvent;
import lib.audio.base.event.PlayStateEvent;
import app.equalizer.core.manager.EqualizerController;
import app.equalizer.core.manager.PlayerLauncher;
import app.equalizer.core.manager.VolumePresets;
import app.base.core.dialog.VolumeWarningDialog;
import lib.app.base.model.VibrationHelper;
import app.theme.ThemeApplier;
import app.theme.ThemeStyle;
import lib.app.base.model.event.ThemeChangeEvent;
import app.base.core.util.CustomToast;
import app.base.core.util.PreferenceManager;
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

public class VolumeFragment extends BaseFragment implements FrameDataListener, RotateChangedListener, HorizontalSeekBar.OnSeekChangeListener, EqualizerSingleGroup.OnSingleSelectListener {

    /**
     * 容器
     */
    private FrameLayout volumeContainer;

    /**
     * 可视化视图
     */
    protected VisualizerViewBase visualizerLeft, visualizerRight;

    /**
     * 音量放大
     */
    protected RotateView amplifier;

    /**
     * 增强
     */
    private HorizontalSeekBar boostSeekBar;

    /**
     * volume icon
     */
    private ImageView volumeIcon;

    /**
     * 静音-普通-增强
     */
    private EqualizerSingleGroup volumeGroup;

    private void setVolumeIconSelected(boolean selected) {
        if (volumeIcon != null) {
            volumeIcon.setSelected(selected);
        }
    }

    /**
     * Inflates the layout for the given orientation without a parent and makes it the container's
     * only child, rebinds every control field to the new views, then replays the current theme. It
     * does nothing before initView has set the container.
     */
    private void reloadVolumeLayout(boolean landscape) {
        if (volumeContainer != null) {
            LayoutInflater inflater = LayoutInflater.from(activity.getApplicationContext());
            View layout = inflater.inflate(getVolumeLayoutResId(landscape), null);
            volumeContainer.removeAllViews();
            volumeContainer.addView(layout);
            bindVolumeViews(layout, inflater);
            // The replayed theme also refreshes the controls from the controller, because
            // onThemeChange calls onVolumeChanged with source 0, which none of the skip rules
            // match.
            onThemeChange(new ThemeChangeEvent(ThemeApplier.getInstance().getTheme()));
        }
    }

    private void bindVolumeViews(View layout, LayoutInflater inflater) {
        // visualizer
        visualizerLeft = layout.findViewById(R.id.equalizer_visualizer_left);
        visualizerRight = layout.findViewById(R.id.equalizer_visualizer_right);

        // amplifier
        amplifier = layout.findViewById(R.id.equalizer_amplifier);
        amplifier.setOnRotateChangedListener(this);
        amplifier.setCustomToast(new CustomToast(activity));

        // boost
        boostSeekBar = layout.findViewById(R.id.volume_boost_progress);
        boostSeekBar.setOnSeekBarChangeListener(this);

        // volume-off: toggle between mute and the last volume
        volumeIcon = layout.findViewById(R.id.volume_icon_left);
        volumeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Volume exactly 0 counts as muted, and the volume saved before muting is
                // restored; any other value is passed to mute. Both calls use 100, which none of
                // onVolumeChanged's checks filter, so all three controls refresh.
                float volume = EqualizerController.getInstance().getVolume();
                if (volume == 0) {
                    EqualizerController.getInstance().setVolume(EqualizerController.getInstance().getVolumeBeforeMute(), 100);
                } else {
                    EqualizerController.getInstance().mute(volume, 100);
                }
                EqualizerController.getInstance().applyChanges(false, false, false);
            }
        });

        // volume group
        volumeGroup = layout.findViewById(R.id.volume_group_container);
        volumeGroup.setOnSingleSelectListener(this);

        // notify views update
        onVisualizerStateChanged(VisualizerStateEvent.create(EqualizerController.getInstance().isVisualizerEnabled()));
        onPlayStateChanged(new PlayStateEvent(PlayerLauncher.isPlaying()));
    }

    private int getVolumeLayoutResId(boolean landscape) {
        return landscape ? R.layout.fragment_volume_01_landscape : R.layout.fragment_volume_01_portrait;
    }

    @Override
    public void onItemSelected(EqualizerSingleGroup group, View view, int index) {
        // -1 means no preset and is ignored. Passing 7 keeps onVolumeChanged from resetting the
        // group that was just clicked, and index 0 also marks the mute icon as selected.
        if (index != -1) {
            float[] pair = VolumePresets.getValues(index, VolumePresets.defaultPresets);
            EqualizerController.getInstance().setVolume(pair[0], 7);
            EqualizerController.getInstance().setBoost(pair[1], true, 7);
            EqualizerController.getInstance().applyChanges(false, false, false);
            setVolumeIconSelected(index == 0);
        }
    }

    @Override
    public void onFrameData(FrameData event) {
        visualizerLeft.updateSpectrum(event.getData());
        visualizerRight.updateSpectrum(event.getData());
    }

    @Override
    public boolean onInterceptSelect(final EqualizerSingleGroup group, final View view, final int index) {
        // Index 7 is held back by a warning dialog while the warning preference is on; returning
        // true stops the selection. If the user confirms, the preference is switched off and the
        // selection and onItemSelected are applied by hand. Cancelling leaves the previous
        // selection in place.
        if (index == 7 && PreferenceManager.getInstance().isVolumeWarningEnabled()) {
            VolumeWarningDialog dialog = VolumeWarningDialog.newInstance(0);
            dialog.setCallback(new VolumeWarningDialog.Callback() {
                @Override
                public void onResult(boolean cancelled) {
                    if (!cancelled) {
                        PreferenceManager.getInstance().setVolumeWarningEnabled(false);
                        group.setSelectIndex(index);
                        onItemSelected(group, view, index);
                    }
                }
            });
            dialog.show(activity.getSupportFragmentManager(), null);
            return true;
        }
        return false;
    }

    @Override
    public void onProgressChanged(HorizontalSeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            VibrationHelper.getInstance().vibrate();
            // The volume is the progress as a fraction of the bar's max; for example, 30 of 100
            // gives 0.3. Number 4 keeps onVolumeChanged from moving the bar under the finger.
            float value = (float) progress / seekBar.getMax();
            EqualizerController.getInstance().setVolume(value, 4);
            EqualizerController.getInstance().applyChanges(false, false, false);
        }
    }

    @Override
    public void onStartTrackingTouch(HorizontalSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(HorizontalSeekBar seekBar) {

    }

    @Override
    public void onRotateChanged(RotateView view, int progress) {
        VibrationHelper.getInstance().vibrate();
        // The dial progress is divided by 100; for example, 50 becomes a boost of 0.5. Number 6
        // keeps onVolumeChanged from resetting the dial and the seek bar.
        EqualizerController.getInstance().setBoost(progress / 100f, true, 6);
        EqualizerController.getInstance().applyChanges(false, false, false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Only a real change of orientation rebuilds the inner layout; other configuration changes
        // keep the current views.
        if (this.landscape != landscape) {
            this.landscape = landscape;
            reloadVolumeLayout(landscape);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The visualizer fields are null if the layout was never built.
        if (visualizerLeft != null) {
            visualizerLeft.setVisualizerEnable(false);
        }
        if (visualizerRight != null) {
            visualizerRight.setVisualizerEnable(false);
        }
        // Unregisters here as well, because onStop leaves the listener registered while the volume
        // dialog is showing.
        EqualizerController.getInstance().unregisterListener(this);
    }

    /**
     * The orientation the current inner layout was inflated for; onConfigurationChanged compares
     * against it.
     */
    private boolean landscape;

    @Subscribe
    public void onPlayStateChanged(PlayStateEvent event) {
        visualizerLeft.setPlaying(event.isPlaying());
        visualizerRight.setPlaying(event.isPlaying());
    }

    @Override
    public void onResume() {
        super.onResume();
        // With source 0 every control refreshes, so changes made while the fragment was paused
        // show up on return.
        onVolumeChanged(VolumeChangeEvent.create(EqualizerController.getInstance().getVolume(), EqualizerController.getInstance().getBoost(), 0));
        setVisualizerListening(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // After stop, frame data keeps coming only while ActivityVolumeDialog is showing.
        setVisualizerListening(ActivityVolumeDialog.isShowing());
    }

    @Override
    @Subscribe
    public void onThemeChange(ThemeChangeEvent event) {
        super.onThemeChange(event);
        onVolumeChanged(VolumeChangeEvent.create(EqualizerController.getInstance().getVolume(), EqualizerController.getInstance().getBoost(), 0));
        ThemeStyle style = event.getTheme();
        amplifier.setStyleType(style);
        boostSeekBar.setStyleType(style);
    }

    @Subscribe
    public void onVisualizerStateChanged(VisualizerStateEvent event) {
        visualizerLeft.setVisualizerEnable(event.isEnabled());
        visualizerRight.setVisualizerEnable(event.isEnabled());
    }

    @Subscribe
    public void onVolumeChanged(VolumeChangeEvent e) {
        // The dial is skipped for source 6. The boost is scaled by 100 and truncated, so 0.755
        // becomes 75.
        if (e.getSource() != 6) {
            amplifier.setProgress((int) (e.getBoost() * 100));
        }

        // The seek bar is skipped for sources 4, 6 and 8; for example, a drag with source 4 moves
        // only the dial and the preset group.
        if (e.getSource() != 4 && e.getSource() != 6 && e.getSource() != 8) {
            boostSeekBar.setProgress((int) (e.getVolume() * boostSeekBar.getMax()));
        }

        // The group is skipped for source 7, so a preset just picked is not reselected. Whatever
        // indexOf finds for the pair is shown, and index 0 also marks the mute icon.
        if (e.getSource() != 7) {
            int index = VolumePresets.indexOf(e.getVolume(), e.getBoost(), VolumePresets.defaultPresets);
            volumeGroup.setSelectIndex(index);
            setVolumeIconSelected(index == 0);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_volume_root;
    }

    @Override
    public void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        volumeContainer = view.findViewById(R.id.equalizer_volume_root);
        // landscape must be set before the first inflate, so that later configuration changes are
        // compared with the layout actually shown.
        landscape = ScreenUtil.isLandscape(activity);
        reloadVolumeLayout(landscape);
    }

    /**
     * is listen session to get data and show
     */
    public void setVisualizerListening(boolean listening) {
        // Registering makes onFrameData feed both visualizers, and unregistering stops them from
        // getting new frames.
        if (listening) {
            EqualizerController.getInstance().registerListener(this);
        } else {
            EqualizerController.getInstance().unregisterListener(this);
        }
    }
}
