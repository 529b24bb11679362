/*
 * Behaves like the parent screen; the override only puts @Subscribe on this subclass's play-state
 * handler and passes each event up.
 */
package com.zenlelor.library.activity.ipad;

import lib.bus.base.Subscribe;

import com.zenlelor.library.activity.ActivityPreset;
import lib.audio.base.event.PlayStateEvent;

public class ActivityPresetIpad extends ActivityPreset {

    @Override
    @Subscribe
    public void onPlayStateChanged(PlayStateEvent event) {
        super.onPlayStateChanged(event);
    }
}
