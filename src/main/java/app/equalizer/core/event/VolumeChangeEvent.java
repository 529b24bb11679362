/*
 * Immutable snapshot of the controller's volume, boost and change source, built only through
 * create. A fresh one is posted for every applied change, refresh or volume-key step. Each event
 * therefore carries the values as they stood when it was posted.
 */
package app.equalizer.core.event;

/**
 * Posted by EqualizerController after a change is applied. The source tells the volume screens
 * which control made the change (0 resync, 4 volume bar, 6 dial or booster, 7 preset group,
 * 100 mute), so that control is not rewritten while it is being moved.
 */
public class VolumeChangeEvent {
    private final float volume;
    private final float boost;
    private final int source;

    private VolumeChangeEvent(float volume, float boost, int source) {
        this.volume = volume;
        this.boost = boost;
        this.source = source;
    }

    public static VolumeChangeEvent create(float volume, float boost, int source) {
        return new VolumeChangeEvent(volume, boost, source);
    }

    /**
     * Music volume as a fraction 0..1 of the stream maximum.
     */
    public float getVolume() {
        return volume;
    }

    /**
     * Loudness boost; 1.0 is the dial's 100.
     */
    public float getBoost() {
        return boost;
    }

    public int getSource() {
        return source;
    }
}
