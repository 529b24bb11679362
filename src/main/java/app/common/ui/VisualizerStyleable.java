/*
 * Gives each custom view's attribute array a short name. Each field refers to the same array as
 * its R.styleable constant, so reading through either is the same. The private constructor keeps
 * the class from being instantiated.
 */
package app.common.ui;

import sound.amplifier.volume.booster.R;

/**
 * Attribute arrays of the custom views (res/values/attrs.xml). The views read the TypedArray by
 * literal index, and every attribute name carries its index, so R's index constants equal the
 * positions the views read (e.g. R.styleable.VsSeekBar_sb08Thumb == 8).
 */
public final class VisualizerStyleable {

    public static final int[] SeekBar = R.styleable.VsSeekBar;

    public static final int[] SeekBarBooster = R.styleable.VsSeekBarBooster;

    public static final int[] SeekBarEffect = R.styleable.VsSeekBarEffect;

    public static final int[] CircularSeekBar = R.styleable.VsCircularSeekBar;

    public static final int[] EqualizerSingleGroup = R.styleable.VsEqualizerSingleGroup;

    public static final int[] VisualizerView = R.styleable.VsVisualizerView;

    private VisualizerStyleable() {
    }
}
