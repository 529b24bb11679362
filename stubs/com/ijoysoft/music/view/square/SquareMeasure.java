// A small stand-in for the maker's square-layout views, written from their callers.
package com.ijoysoft.music.view.square;

/**
 * How a square layout sizes one side from the other.
 */
public final class SquareMeasure {

    /** Height follows the width. */
    public static final int MODE_HEIGHT_BY_WIDTH = 0;

    private SquareMeasure() {
    }

    public static Spec create(int mode, float ratio) {
        return new Spec(mode, ratio);
    }

    public static final class Spec {
        private final int mode;
        private final float ratio;

        Spec(int mode, float ratio) {
            this.mode = mode;
            this.ratio = ratio;
        }

        public int getMode() {
            return mode;
        }

        public float getRatio() {
            return ratio;
        }
    }
}
