// A small stand-in for the maker's library (com.lb.library), written from its callers.
package com.lb.library;

/**
 * Drawable state sets.
 */
public final class StateSets {

    public static final int[] ENABLED = SelectorUtils.STATE_ENABLED;
    public static final int[] DISABLED = SelectorUtils.STATE_DISABLED;
    public static final int[] DEFAULT = SelectorUtils.STATE_DEFAULT;

    private StateSets() {
    }
}
