/*
 * Shows a volume and boost screen where a booster seek view, a horizontal volume bar, a preset
 * group and a mute icon all write to the shared EqualizerController, each tagged with a source
 * number and followed by applyChanges. Changes come back through the subscribed onVolumeChanged,
 * which uses that source number to skip the control that made the change. The controls live in a
 * layout inflated into a root frame and rebuilt when the orientation flips, so every view field is
 * reassigned on each rebuild. Spectrum frames reach the visualizer only while the fragment is
 * registered with the controller: from onResume until onStop, unless the volume dialog activity is
 * showing, or until onDestroy.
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
import com.zenlelor.library.view.SeekBarBoosterView2;
import com.zenlelor.library.view.visualizer.VisualizerViewBase;
import com.lb.library.ScreenUtil;

import sound.amplifier.volume.booster.R;

public class VolumeBoosterFragment extends BaseFragment
		implements FrameDataListener, SeekBarBoosterView2.OnBoosterSeekListener, HorizontalSeekBar.OnSeekChangeListener, EqualizerSingleGroup.OnSingleSelectListener {
	/**
	 * Read without a null check in onFrameData and in the play-state and visualizer handlers, so
	 * bindViews must have run before any of those are called.
	 */
	protected VisualizerViewBase visualizerLeft;

	private FrameLayout rootLayout;
	private SeekBarBoosterView2 booster;
	private HorizontalSeekBar boostSeekBar;
	private ImageView leftIcon;
	private EqualizerSingleGroup volumeGroup;
	/**
	 * Holds the orientation the current layout was built for, so onConfigurationChanged rebuilds
	 * only when the orientation actually switches.
	 */
	private boolean isLandscape;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_volume_root;
	}

	@Override
	public void initView(final View container, LayoutInflater inflater, Bundle savedInstanceState) {
		rootLayout = container.findViewById(R.id.equalizer_volume_root);
		isLandscape = ScreenUtil.isLandscape(activity);
		rebuildLayout(isLandscape);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Any orientation other than landscape, including undefined, counts as portrait.
		boolean nowLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
		if (isLandscape != nowLandscape) {
			isLandscape = nowLandscape;
			rebuildLayout(isLandscape);
		}
	}

	private int layoutResIdFor(boolean landscape) {
		return landscape ? R.layout.fragment_volume_03_landscape : R.layout.fragment_volume_03_portrait;
	}

	private void rebuildLayout(boolean landscape) {
		// Skips the rebuild when initView has not set the root frame or the frame was not found.
		if (rootLayout != null) {
			LayoutInflater inflater = LayoutInflater.from(activity.getApplicationContext());
			// Inflated without a parent, so its layout params are not taken from rootLayout; the
			// old tree is then removed and each view field is rebound to the new one.
			View content = inflater.inflate(layoutResIdFor(landscape), null);
			rootLayout.removeAllViews();
			rootLayout.addView(content);
			bindViews(content, inflater);
			// Must follow bindViews, because onThemeChange styles boostSeekBar and, through
			// onVolumeChanged, copies the controller's current volume and boost into the freshly
			// bound views.
			onThemeChange(new ThemeChangeEvent(ThemeApplier.getInstance().getTheme()));
		}
	}

	private void bindViews(View container, LayoutInflater inflater) {
		visualizerLeft = container.findViewById(R.id.equalizer_visualizer_left);

		booster = container.findViewById(R.id.equalizer_amplifier);
		booster.setOnSeekBarChangeListener(this);

		boostSeekBar = container.findViewById(R.id.volume_boost_progress);
		boostSeekBar.setOnSeekBarChangeListener(this);

		leftIcon = container.findViewById(R.id.volume_icon_left);
		leftIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between the current volume and the volume kept before muting
				float volume = EqualizerController.getInstance().getVolume();
				// Only an exact zero counts as muted. For example, at 0 the stored pre-mute volume
				// is set again, and at 0.4 mute is passed 0.4.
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

		// Brings the new visualizer in line with the controller's current visualizer and play
		// state, which events sent before this view existed could not have reached.
		onVisualizerStateChanged(VisualizerStateEvent.create(EqualizerController.getInstance().isVisualizerEnabled()));
		onPlayStateChanged(new PlayStateEvent(PlayerLauncher.isPlaying()));
	}

	private void setLeftIconSelected(boolean selected) {
		if (leftIcon != null) leftIcon.setSelected(selected);
	}

	@Override
	public void onStartTrackingTouch(SeekBarBoosterView2 boosterView) {
	}

	@Override
	public void onProgressChanged(SeekBarBoosterView2 boosterView, int value, boolean fromUser) {
		// Only changes flagged as made by the user are written, so progress set from code is not
		// sent back to the controller.
		if (fromUser) {
			VibrationHelper.getInstance().vibrate();
			// Progress is in hundredths of boost; for example, 150 becomes 1.5F. Source 6 makes
			// onVolumeChanged leave this view's own position alone.
			EqualizerController.getInstance().setBoost(value / 100F, true, 6);
			EqualizerController.getInstance().applyChanges(false, false, false);
		}
	}

	@Override
	public void onItemSelected(EqualizerSingleGroup group, View lastView, int index) {
		// -1 means no preset is selected, so nothing is applied.
		if (index != -1) {
			float[] pairValue = VolumePresets.getValues(index, VolumePresets.defaultPresets);
			// The preset supplies a volume and boost pair, written with source 7 so
			// onVolumeChanged does not re-derive the selection that was just made.
			EqualizerController.getInstance().setVolume(pairValue[0], 7);
			EqualizerController.getInstance().setBoost(pairValue[1], true, 7);
			EqualizerController.getInstance().applyChanges(false, false, false);
			setLeftIconSelected(index == 0);
		}
	}

	@Override
	public void onFrameData(FrameData frameData) {
		visualizerLeft.updateSpectrum(frameData.getData());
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
						// Accepting turns the warning off for later taps; index 7 is then selected
						// and applied here by hand, because the tap was intercepted.
						PreferenceManager.getInstance().setVolumeWarningEnabled(false);
						group.setSelectIndex(index);
						VolumeBoosterFragment.this.onItemSelected(group, lastView, index);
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
		if (fromUser) {
			VibrationHelper.getInstance().vibrate();
			// Scales progress by the bar's maximum; for example, 50 on a bar with a maximum of 100
			// gives volume 0.5. Source 4 keeps onVolumeChanged from moving this bar while it is
			// being dragged.
			float gain = progress / (float) horizontalSeekBar.getMax();
			EqualizerController.getInstance().setVolume(gain, 4);
			EqualizerController.getInstance().applyChanges(false, false, false);
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBarBoosterView2 boosterView) {
	}

	@Override
	public void onStartTrackingTouch(HorizontalSeekBar horizontalSeekBar) {
	}

	@Override
	public void onStopTrackingTouch(HorizontalSeekBar horizontalSeekBar) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the visualizer and drops the frame listener so the controller no longer calls into
		// this fragment.
		if (visualizerLeft != null) visualizerLeft.setVisualizerEnable(false);
		EqualizerController.getInstance().unregisterListener(this);
	}

	@Subscribe
	public void onPlayStateChanged(PlayStateEvent e) {
		visualizerLeft.setPlaying(e.isPlaying());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Source 0 matches none of the skip checks in onVolumeChanged, so every control is reset
		// from the controller on return.
		onVolumeChanged(VolumeChangeEvent.create(EqualizerController.getInstance().getVolume(), EqualizerController.getInstance().getBoost(), 0));
		setFrameDataListening(true);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Keeps frame data flowing while the volume dialog activity is showing and stops it
		// otherwise.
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
		boostSeekBar.setStyleType(e.getTheme());
	}

	@Subscribe
	public void onVisualizerStateChanged(VisualizerStateEvent visualizerState) {
		visualizerLeft.setVisualizerEnable(visualizerState.isEnabled());
	}

	@Subscribe
	public void onVolumeChanged(VolumeChangeEvent event) {
		// Boost is turned into hundredths and the cast truncates; for example, 1.5 sets 150 and
		// 0.999 sets 99. This is skipped for source 6, the booster's own change.
		if (event.getSource() != 6) {
			booster.setProgress((int) (event.getBoost() * 100));
		}
		// Leaves the volume bar alone for sources 4, 6 and 8. Otherwise, for example, volume 0.5
		// on a bar with a maximum of 100 sets 50.
		if (event.getSource() != 4 && event.getSource() != 6 && event.getSource() != 8) {
			boostSeekBar.setProgress((int) (event.getVolume() * boostSeekBar.getMax()));
		}
		// Source 7 comes from onItemSelected, which has already chosen the preset, so the index
		// is recomputed only for other sources.
		if (event.getSource() != 7) {
			// Maps the volume and boost pair back to a preset index, which drives both the group
			// selection and the left icon, marked only for preset 0.
			int volumeIndex = VolumePresets.indexOf(event.getVolume(), event.getBoost(), VolumePresets.defaultPresets);
			volumeGroup.setSelectIndex(volumeIndex);
			setLeftIconSelected(volumeIndex == 0);
		}
	}
}
