package com.zenlelor.library.activity.volume;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import lib.audio.base.engine.visualizer.FrameDataListener;
import lib.audio.base.event.FrameDataEvent;
import lib.audio.base.event.VisualizerStateEvent;
import lib.audio.base.event.VolumeChangedEvent;
import lib.audio.base.event.PlayStateEvent;
import lib.audio.base.control.EqualizerController;
import lib.audio.base.control.PlayerLauncher;
import lib.audio.base.control.VolumePresets;
import lib.app.base.dialog.BoostWarningDialog;
import lib.app.base.model.VibrationHelper;
import app.theme.ThemeApplier;
import app.theme.ThemeStyle;
import lib.app.base.model.event.ThemeChangeEvent;
import lib.app.base.util.CustomToast;
import lib.app.base.util.PreferenceManager;
import lib.bus.base.Subscribe;

import com.zenlelor.library.activity.ActivityVolumeDialog;
import com.zenlelor.library.activity.base.BaseFragment;
import com.zenlelor.library.view.EqualizerSingleGroup;
import com.zenlelor.library.view.HorizontalSeekBar;
import com.zenlelor.library.view.rotate.RotateChangedListener;
import com.zenlelor.library.view.rotate.RotateView;
import com.zenlelor.library.view.visualizer.VisualizerViewBase;
import com.lb.library.DeviceUtils;

import sound.amplifier.volume.booster.R;

/**
 * Volume screen. It holds the amplifier dial, the volume seek bar, the preset group and two
 * visualizers. The inner layout is swapped when orientation changes.
 */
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

    private void setVolumeIconSelected(boolean seleced) {
        if (volumeIcon != null) {
            volumeIcon.setSelected(seleced);
        }
    }

    /**
     * Inflates the orientation-specific layout into the container and rebinds every view field. It
     * then reapplies the current theme, which also pushes current volume values into the new
     * views. Before initView sets the container, nothing happens.
     */
    private void reloadVolumeLayout(boolean landscape) {
        if (volumeContainer != null) {
            LayoutInflater inflater = LayoutInflater.from(activity.getApplicationContext());
            View layout = inflater.inflate(getVolumeLayoutResId(landscape), null);
            volumeContainer.removeAllViews();
            volumeContainer.addView(layout);
            bindVolumeViews(layout, inflater);
            onThemeChange(new ThemeChangeEvent(ThemeApplier.getInstance().getCurrentTheme()));
        }
    }

    private void bindVolumeViews(View layout, LayoutInflater inflater) {
        // visualizer
        visualizerLeft = (VisualizerViewBase) layout.findViewById(R.id.equalizer_visualizer_left);
        visualizerRight = (VisualizerViewBase) layout.findViewById(R.id.equalizer_visualizer_right);

        // amplifier
        amplifier = (RotateView) layout.findViewById(R.id.equalizer_amplifier);
        amplifier.setOnRotateChangedListener(this);
        amplifier.setCustomToast(new CustomToast(activity));

        // boost
        boostSeekBar = (HorizontalSeekBar) layout.findViewById(R.id.volume_boost_progress);
        boostSeekBar.setOnSeekBarChangeListener(this);

        // volume-off: toggle between mute and the last volume
        volumeIcon = (ImageView) layout.findViewById(R.id.volume_icon_left);
        // Volume 0 restores the last volume. Any other value mutes.
        volumeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float volume = EqualizerController.getInstance().getVolume();
                if (volume == 0) {
                    EqualizerController.getInstance().setVolume(EqualizerController.getInstance().getLastVolume(), 100);
                } else {
                    EqualizerController.getInstance().mute(volume, 100);
                }
                EqualizerController.getInstance().applyChanges(false, false, false);
            }
        });

        // volume group
        volumeGroup = (EqualizerSingleGroup) layout.findViewById(R.id.volume_group_container);
        volumeGroup.setOnSingleSelectListener(this);

        // notify views update
        onVisualizerStateChanged(VisualizerStateEvent.create(EqualizerController.getInstance().isVisualizerEnabled()));
        onPlayStateChanged(new PlayStateEvent(PlayerLauncher.isPlaying()));
    }

    private int getVolumeLayoutResId(boolean landscape) {
        return landscape ? R.layout.fragment_volume_01_landscape : R.layout.fragment_volume_01_portrait;
    }

    /**
     * Index -1 means no preset and changes nothing. Preset values are volume at [0] and
     * amplification at [1]. The icon is selected only for preset 0.
     */
    @Override
    public void onItemSelected(EqualizerSingleGroup group, View view, int index) {
        if (index != -1) {
            float[] t = VolumePresets.getPresetValues(index, VolumePresets.PRESETS);
            EqualizerController.getInstance().setVolume(t[0], 7);
            EqualizerController.getInstance().setAmplification(t[1], true, 7);
            EqualizerController.getInstance().applyChanges(false, false, false);
            setVolumeIconSelected(index == 0);
        }
    }

    @Override
    public void onVisualizerDataChanged(FrameDataEvent event) {
        visualizerLeft.updateFrame(event.getData());
        visualizerRight.updateFrame(event.getData());
    }

    @Override
    public boolean onInterceptSelect(final EqualizerSingleGroup group, final View view, final int index) {
        // Preset 7 is held back while the boost tip is enabled, and a dialog is shown instead. A
        // false result turns the tip off and then applies index 7 as if it had been selected.
        if (index == 7 && PreferenceManager.getInstance().isBoostTipEnabled()) {
            BoostWarningDialog b = BoostWarningDialog.newInstance(0);
            b.setOnResultListener(new BoostWarningDialog.OnResultListener() {
                @Override
                public void onResult(boolean confirm) {
                    if (!confirm) {
                        PreferenceManager.getInstance().setBoostTipEnabled(false);
                        group.setSelectIndex(index);
                        onItemSelected(group, view, index);
                    }
                }
            });
            b.show(activity.getSupportFragmentManager(), null);
            return true;
        }
        return false;
    }

    @Override
    public void onProgressChanged(HorizontalSeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            VibrationHelper.getInstance().vibrate();
            // The float cast avoids integer division. Progress 50 of max 100 gives 0.5.
            float value = (float) progress / seekBar.getMax();
            EqualizerController.getInstance().setVolume(value, 4);
            EqualizerController.getInstance().applyChanges(false, false, false);
        }
    }

    @Override
    public void onSeekStart(HorizontalSeekBar seekBar) {

    }

    @Override
    public void onSeekStop(HorizontalSeekBar seekBar) {

    }

    @Override
    public void onRotateChanged(RotateView view, int progress) {
        VibrationHelper.getInstance().vibrate();
        // The dial reports hundredths. Progress 150 gives amplification 1.5, and onVolumeChanged
        // maps it back with ×100.
        EqualizerController.getInstance().setAmplification(progress / 100f, true, 6);
        EqualizerController.getInstance().applyChanges(false, false, false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        // The layout is rebuilt only when orientation actually flips. The field records which
        // layout is shown.
        if (this.landscape != landscape) {
            this.landscape = landscape;
            reloadVolumeLayout(landscape);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Visualizers are switched off and frame data listening stops when the fragment is
        // destroyed.
        if (visualizerLeft != null) {
            visualizerLeft.setVisualizerEnable(false);
        }
        if (visualizerRight != null) {
            visualizerRight.setVisualizerEnable(false);
        }
        EqualizerController.getInstance().removeFrameDataListener(this);
    }

    /**
     * Set in initView and updated only on an orientation flip.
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
        // Source 0 matches no control, so every control refreshes from the controller.
        onVolumeChanged(VolumeChangedEvent.create(EqualizerController.getInstance().getVolume(), EqualizerController.getInstance().getAmplification(), 0));
        setVisualizerListening(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Frame data keeps flowing after stop only while the volume dialog is showing.
        setVisualizerListening(ActivityVolumeDialog.isShowing());
    }

    @Override
    @Subscribe
    public void onThemeChange(ThemeChangeEvent event) {
        super.onThemeChange(event);
        onVolumeChanged(VolumeChangedEvent.create(EqualizerController.getInstance().getVolume(), EqualizerController.getInstance().getAmplification(), 0));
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
    public void onVolumeChanged(VolumeChangedEvent e) {
        if (e.getSource() != 6) {
            // Amplification ×100 is truncated, so 1.257 shows as 125.
            amplifier.setProgress((int) (e.getAmplification() * 100));
        }

        if (e.getSource() != 4 && e.getSource() != 6 && e.getSource() != 8) {
            boostSeekBar.setProgress((int) (e.getVolume() * boostSeekBar.getMax()));
        }

        if (e.getSource() != 7) {
            int index = VolumePresets.findPresetIndex(e.getVolume(), e.getAmplification(), VolumePresets.PRESETS);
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
        landscape = DeviceUtils.isLandscape(activity);
        reloadVolumeLayout(landscape);
    }

    /**
     * is listen session to get data and show
     */
    public void setVisualizerListening(boolean listening) {
        if (listening) {
            EqualizerController.getInstance().addFrameDataListener(this);
        } else {
            EqualizerController.getInstance().removeFrameDataListener(this);
        }
    }
}
