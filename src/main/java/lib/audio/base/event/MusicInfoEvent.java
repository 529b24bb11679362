/*
 * Immutable message carrying a MusicInfo to subscribers. The reference is set once and handed out
 * as it is.
 */
package lib.audio.base.event;

import com.ijoysoft.equalizer.entity.MusicInfo;

/**
 * Posted when the playing track changes. It carries the track's title and artist.
 */
public class MusicInfoEvent {
    private final MusicInfo musicInfo;

    public MusicInfoEvent(MusicInfo musicInfo) {
        this.musicInfo = musicInfo;
    }

    public MusicInfo getMusicInfo() {
        return musicInfo;
    }
}
