/*
 * Immutable message with a single playing flag fixed at construction.
 */
package lib.audio.base.event;

/**
 * Posted when music playback on the device starts or stops.
 */
public class PlayStateEvent {
    private final boolean playing;

    public PlayStateEvent(boolean playing) {
        this.playing = playing;
    }

    public boolean isPlaying() {
        return playing;
    }
}
