/*
 * Runs a volume screen with a boost knob, a volume bar, a preset group, a mute icon and two
 * spectrum visualizers, all driving the shared EqualizerController singleton. Each widget callback
 * writes a volume or boost value to the controller with a source tag and then calls applyChanges.
 * onVolumeChanged reads that tag to decide which widgets to redraw. Layouts are chosen by
 * orientation and rebuilt inside a fixed FrameLayout. After each rebuild, bindViews rewires
 * listeners and onThemeChange resyncs every widget from the controller. Controller listening
 * starts in onResume and survives onStop only while the volume dialog activity is showing.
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

public class VolumeFragment05 extends BaseFragment implements FrameDataListener, RotateChangedListener,
        HorizontalSeekBar.OnSeekChangeListener, EqualizerSingleGroup.OnSingleSelectListener {

    /**
     * Fixed container from the outer layout; reloadLayout swaps the orientation-specific content
     * inside it and does nothing while this is null.
     */
    private FrameLayout rootLayout;

    protected VisualizerViewBase visualizerLeft;
    protected VisualizerViewBase visualizerRight;

    protected RotateView amplifier;
    private HorizontalSeekBar volumeBoostBar;
    private ImageView volumeIcon;

    private EqualizerSingleGroup groupContainer;

    /**
     * Orientation of the layout currently inflated, compared in onConfigurationChanged so that a
     * configuration change without a rotation does not rebuild the views.
     */
    private boolean isLandscape;


    @Override
    public void onItemSelected(EqualizerSingleGroup parent, View view, int position) {
        // -1 means no item, so nothing is written. Both values carry tag 7, which stops
        // onVolumeChanged from re-deriving the preset index and overriding this pick.
        if (position != -1) {
            // pair[0] is used as the preset's volume and pair[1] as its boost, in the order the
            // two setters below take them.
            float[] pair = VolumePresets.getValues(position, VolumePresets.defaultPresets);
            EqualizerController.getInstance().setVolume(pair[0], 7);
            EqualizerController.getInstance().setBoost(pair[1], true, 7);
            EqualizerController.getInstance().applyChanges(false, false, false);
            // The icon's selected state follows preset 0, the same rule onVolumeChanged applies.
            setVolumeIconSelected(position == 0);
        }
    }

    /**
     * Null-guarded so it does nothing before bindViews has found the icon.
     */
    private void setVolumeIconSelected(boolean selected) {
        if (volumeIcon != null) {
            volumeIcon.setSelected(selected);
        }
    }

    @Override
    public void onFrameData(FrameData data) {
        // Both visualizers get the same spectrum array with no null check, so this relies on
        // bindViews having run before frames arrive.
        visualizerLeft.updateSpectrum(data.getData());
        visualizerRight.updateSpectrum(data.getData());
    }

    @Override
    public boolean onInterceptSelect(EqualizerSingleGroup parent, View view, int position) {
        // item 7 is only selected after the confirmation dialog while the prompt setting is on
        if (position == 7) {
            PreferenceManager preference = PreferenceManager.getInstance();
            // Once the user confirms, the warning preference is switched off, so later picks of
            // item 7 skip the dialog and fall through to the plain return false.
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
                // Returning true holds back the group's own selection. The callback selects item 7
                // through setSelectIndex and onItemSelected only after confirmation, and a cancel
                // leaves the old selection in place.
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
        // Only user drags are handled, so setProgress calls from onVolumeChanged do not write back
        // to the controller. Example: progress 30 on a max of 100 gives volume 0.3, tagged 4 so
        // the bar is not reset mid-drag.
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
        // The progress becomes a boost fraction, e.g. 75 gives 0.75. Source 6 stops onVolumeChanged
        // from rewriting the knob or the bar mid-turn.
        EqualizerController.getInstance().setBoost(progress / 100f, true, 6);
        EqualizerController.getInstance().applyChanges(false, false, false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The view is rebuilt only when the orientation really flips.
        boolean landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape != landscape) {
            isLandscape = landscape;
            reloadLayout(isLandscape);
        }
    }

    @Override
    public void onDestroy() {
        // The null checks cover the case where rootLayout was missing and no views were ever
        // bound. The controller listener is removed here whatever onStop left in place.
        super.onDestroy();

        if (visualizerLeft != null) {
            visualizerLeft.setVisualizerEnable(false);
        }

        if (visualizerRight != null) {
            visualizerRight.setVisualizerEnable(false);
        }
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
        // Source 0 matches none of the skip tags, so the knob, the bar and the preset group all
        // refresh from the controller before listening starts.
        onVolumeChanged(VolumeChangeEvent.create(EqualizerController.getInstance().getVolume(), EqualizerController.getInstance().getBoost(), 0));
        setListening(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The listener is kept only while the volume dialog activity is showing; otherwise it is
        // dropped.
        setListening(ActivityVolumeDialog.isShowing());
    }

    @Override
    @Subscribe
    public void onThemeChange(ThemeChangeEvent event) {
        super.onThemeChange(event);
        // Widgets are resynced before restyling. reloadLayout calls this directly, so it also
        // fills newly bound views for the first time.
        onVolumeChanged(VolumeChangeEvent.create(EqualizerController.getInstance().getVolume(), EqualizerController.getInstance().getBoost(), 0));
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
        // Tag 6 comes from the knob's own turns, so the knob is not rewritten while it is moving.
        if (event.getSource() != 6) {
            amplifier.setProgress((int) (event.getBoost() * 100));
        }

        // The bar is left alone for tag 4, which comes from its own drags, and for tags 6 and 8.
        if (event.getSource() != 4
                && event.getSource() != 6
                && event.getSource() != 8) {
            // This is the inverse of onProgressChanged: 0.5 on a bar with max 100 gives 50.
            volumeBoostBar.setProgress((int) (event.getVolume() * volumeBoostBar.getMax()));
        }

        // Tag 7 means a preset was just picked, so the group keeps that pick instead of being
        // reset from the values.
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
        // The starting orientation is read from the activity because no configuration change has
        // arrived yet.
        isLandscape = ScreenUtil.isLandscape(activity);
        reloadLayout(isLandscape);
    }


    private void reloadLayout(boolean isLandscape) {
        // Order matters: views are bound before onThemeChange, which dereferences the knob, bar
        // and group fields.
        if (rootLayout != null) {
            LayoutInflater layoutInflater = LayoutInflater.from(activity.getApplicationContext());
            View root = layoutInflater.inflate(getLayoutResId(isLandscape), null);
            // Old content is removed first so that only one orientation's views are attached. All
            // view fields are then reassigned to the new views.
            rootLayout.removeAllViews();
            rootLayout.addView(root);
            bindViews(root, layoutInflater);

            onThemeChange(new ThemeChangeEvent(ThemeApplier.getInstance().getTheme()));
        }
    }

    private int getLayoutResId(boolean isLandscape) {
        return isLandscape ? R.layout.fragment_volume_05_landscape : R.layout.fragment_volume_05_portrait;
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
                    // Tag 100 is in none of the skip lists in onVolumeChanged, so a mute or unmute
                    // event refreshes the knob, the bar and the preset group alike.
                    EqualizerController.getInstance().setVolume(EqualizerController.getInstance().getVolumeBeforeMute(), 100);

                } else {
                    EqualizerController.getInstance().mute(volume, 100);
                }
                EqualizerController.getInstance().applyChanges(false, false, false);
            }
        });

        groupContainer = root.findViewById(R.id.volume_group_container);
        groupContainer.setOnSingleSelectListener(this);

        // Seeds the newly bound visualizers from the controller's enabled flag and the player's
        // current playing state.
        onVisualizerStateChanged(VisualizerStateEvent.create(EqualizerController.getInstance().isVisualizerEnabled()));
        onPlayStateChanged(new PlayStateEvent(PlayerLauncher.isPlaying()));
    }

    /**
     * Adds or removes this fragment as a controller listener. onResume turns it on, and onStop
     * decides whether it stays.
     */
    public void setListening(boolean listen) {
        if (listen) {
            EqualizerController.getInstance().registerListener(this);
        } else {
            EqualizerController.getInstance().unregisterListener(this);
        }
    }

}
