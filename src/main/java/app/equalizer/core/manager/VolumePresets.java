package app.equalizer.core.manager;

/**
 * The preset group's {volume, boost} pairs: volume is a fraction of the music stream's maximum,
 * boost a fraction of the dial's full turn.
 */
public final class VolumePresets {
    private static final float TOLERANCE = 0.01f;

    /**
     * Item 0 mutes, items 1-4 step the volume up, items 5-7 add boost at full volume; 7 is the
     * strongest and is guarded by the volume warning.
     */
    public static final float[][] defaultPresets = {
            {0f, 0f},
            {0.25f, 0f},
            {0.5f, 0f},
            {0.75f, 0f},
            {1f, 0f},
            {1f, 0.3f},
            {1f, 0.6f},
            {1f, 1f},
    };

    private VolumePresets() {
    }

    /**
     * Returns a copy of the pair: [0] volume, [1] boost.
     */
    public static float[] getValues(int index, float[][] presets) {
        return new float[]{presets[index][0], presets[index][1]};
    }

    /**
     * The index of the preset matching both values within a small tolerance, else -1.
     */
    public static int indexOf(float volume, float boost, float[][] presets) {
        for (int i = 0; i < presets.length; i++) {
            if (Math.abs(presets[i][0] - volume) <= TOLERANCE && Math.abs(presets[i][1] - boost) <= TOLERANCE) {
                return i;
            }
        }
        return -1;
    }
}
