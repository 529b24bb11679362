/*
 * Static page built on the shared plain layout. initView fits the status-bar spacer and sets the
 * toolbar's title, back icon and back action. Play-state events are passed on to the base's edge
 * lighting.
 */
package com.zenlelor.library.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import lib.audio.base.event.PlayStateEvent;
import lib.bus.base.Subscribe;
import lib.main.app.util.StatusBarHelper;

import com.zenlelor.library.activity.base.BaseActivity;

import sound.amplifier.volume.booster.R;

/**
 * Effect guide screen: a plain page with the status-bar space and a toolbar whose navigation goes back.
 */
public class ActivityEffectGuide extends BaseActivity {

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarHelper.fitStatusBar(this, rootView.findViewById(R.id.screens_plain_status_space));
        Toolbar toolbar = rootView.findViewById(R.id.screens_plain_toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.screens_effect_guide_title);
        // The navigation icon behaves like the Back key.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_screens_plain;
    }

    @Subscribe
    public void onPlayStateChanged(PlayStateEvent event) {
        // Runs on each PlayStateEvent the bus delivers and passes on whether audio is playing.
        updateEdgeLighting(event.isPlaying());
    }
}
