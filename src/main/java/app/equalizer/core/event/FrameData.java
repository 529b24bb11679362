/*
 * Wraps one spectrum array; getData returns the array it was built with, not a copy.
 */
package app.equalizer.core.event;

/**
 * One visualizer frame: spectrum magnitudes 0..1, from the lowest frequency (index 0) to the
 * Nyquist frequency (last index).
 */
public class FrameData {
    private final float[] data;

    public FrameData(float[] data) {
        this.data = data;
    }

    public float[] getData() {
        return data;
    }
}
