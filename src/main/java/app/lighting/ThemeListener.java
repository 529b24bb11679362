package app.lighting;

/**
 * Edge-lighting callbacks that every screen receives through {@link ThemeEventBus}.
 */
public interface ThemeListener {

    /**
     * The edge-lighting preference was switched on or off.
     */
    void onLightingStateChanged(boolean opened);

    void onIdle();

    /**
     * New edge-lighting colours, as RGB ints.
     */
    void setEdgeLightingColors(int[] rgb);

    /**
     * Starts the edge-lighting animation again from its beginning.
     */
    void restartEdgeLighting();
}
