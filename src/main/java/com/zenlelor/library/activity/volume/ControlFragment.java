/*
 * Bottom player bar that shows the current track's title and artist, with play/pause, previous and
 * next buttons that forward to PlayerLauncher. While requestSelectPlayer is true, every click
 * opens the player-choice dialog instead. The first playing event clears the flag and switches the
 * flipper to its second child, and the flag is kept across recreation in the saved bundle.
 * initView binds the views and then feeds the controller's current music info and play state
 * through the same handlers the bus calls, so the bar starts in step with the player.
 */
package com.zenlelor.library.activity.volume;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import lib.main.app.util.AppSettings;
import com.ijoysoft.equalizer.entity.MusicInfo;
import com.lb.library.DisplayUtils;
import com.lb.library.ScreenUtil;

import sound.amplifier.volume.booster.R;

import app.dialog.player.OpenPlayerDialog;
import app.equalizer.core.manager.EqualizerController;
import app.equalizer.core.manager.PlayerLauncher;
import lib.audio.base.event.MusicInfoEvent;
import lib.audio.base.event.PlayStateEvent;
import lib.bus.base.Subscribe;
import com.zenlelor.library.activity.base.BaseFragment;

public class ControlFragment extends BaseFragment implements View.OnClickListener {

    /**
     * root View for adjust height according orientation
     */
    private View controlRoot;

    /**
     * Flipper for play hint
     */
    protected ViewFlipper flipper;

    /**
     * music title
     */
    protected TextView titleView;

    /**
     * music artist
     */
    protected TextView artistView;

    /**
     * play / pause
     */
    protected ImageView playPauseButton;

    /**
     * flag, need notice select player for music control
     */
    private boolean requestSelectPlayer = true;

    /**
     * adjust control root height according orientation
     */
    private void adjustRootHeight(boolean landscape) {
        // Only pad or large layouts in landscape get the fixed 60dp height; in portrait they go back
        // to the layout file's wrap_content. Other layouts keep the height from the layout file.
        // The change is posted to the view's queue, so it runs after the current pass.
        if (AppSettings.isPadLayout(activity) || AppSettings.isLargeLayout(activity)) {
            controlRoot.post(new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) controlRoot.getLayoutParams();
                    params.height = landscape ? DisplayUtils.dp2px(activity, 60.0F) : FrameLayout.LayoutParams.WRAP_CONTENT;
                    controlRoot.setLayoutParams(params);
                }
            });
        }
    }

    public static ControlFragment newInstance() {
        return new ControlFragment();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // While requestSelectPlayer is true the id is not checked at all, so play, previous and
        // next also open the dialog; a click on the flipper opens it in every case.
        if (requestSelectPlayer || id == R.id.equalizer_control_flipper) {
            OpenPlayerDialog.showDialog(activity);
        } else if (id == R.id.equalizer_control_play_pause) {
            PlayerLauncher.playPause(activity);
        } else if (id == R.id.equalizer_control_previous) {
            PlayerLauncher.previous(activity);
        } else if (id == R.id.equalizer_control_next) {
            PlayerLauncher.next(activity);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The orientation is taken from the new configuration, because the pad or large landscape
        // height must follow each rotation.
        adjustRootHeight(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Subscribe
    public void onMusicInfoChanged(MusicInfoEvent event) {
        MusicInfo musicInfo = event.getMusicInfo();
        titleView.setText(musicInfo.getTitle());
        artistView.setText(musicInfo.getArtist());
    }

    @Subscribe
    public void onPlayStateChanged(PlayStateEvent event) {
        // A pause event only unselects the button; it never sets the flag back or returns the
        // flipper to its first child, so once playback has been seen the bar stays in player mode.
        boolean play = event.isPlaying();
        playPauseButton.setSelected(play);
        if (play) {
            requestSelectPlayer = false;
            flipper.setDisplayedChild(1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle b) {
        super.onSaveInstanceState(b);
        if (b != null) {
            // The key matches the one initView reads back, where a missing value defaults to true.
            b.putBoolean("mRequestSelectPlayer", requestSelectPlayer);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_control;
    }

    @Override
    protected void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        controlRoot = view.findViewById(R.id.equalizer_control_root);
        adjustRootHeight(ScreenUtil.isLandscape(activity));

        // player
        flipper = view.findViewById(R.id.equalizer_control_flipper);
        flipper.setOnClickListener(this);
        titleView = view.findViewById(R.id.equalizer_control_title);
        artistView = view.findViewById(R.id.equalizer_control_artist);
        view.findViewById(R.id.equalizer_control_previous).setOnClickListener(this);
        view.findViewById(R.id.equalizer_control_next).setOnClickListener(this);
        playPauseButton = view.findViewById(R.id.equalizer_control_play_pause);
        playPauseButton.setOnClickListener(this);

        // if music is already playing, no need to ask for a player
        boolean isPlaying = PlayerLauncher.isPlaying();
        // A fresh start asks for a player only when nothing is playing; a restored fragment keeps
        // the saved flag. Example: restored with a saved false while paused, isPlaying is false
        // but the flag stays false, so clicks go to the player.
        if (savedInstanceState == null) {
            requestSelectPlayer = !isPlaying;
        } else {
            requestSelectPlayer = savedInstanceState.getBoolean("mRequestSelectPlayer", true);
        }
        if (isPlaying) flipper.setDisplayedChild(1);

        // notify play state and music info
        onMusicInfoChanged(new MusicInfoEvent(EqualizerController.getInstance().getMusicInfo()));
        onPlayStateChanged(new PlayStateEvent(isPlaying));
    }

}
