package app.lighting;

/**
 * Shared edge-lighting flags: whether the app is in the background (no screen visible), and
 * whether the screens' lighting must be restarted once the app is visible again.
 */
public final class EdgeLightingState {

    private static final EdgeLightingState INSTANCE = new EdgeLightingState();

    private volatile boolean appInBackground;
    private volatile boolean pendingUpdate;

    private EdgeLightingState() {
    }

    public static EdgeLightingState getInstance() {
        return INSTANCE;
    }

    public boolean isAppInBackground() {
        return appInBackground;
    }

    public void setAppInBackground(boolean appInBackground) {
        this.appInBackground = appInBackground;
    }

    public boolean isPendingUpdate() {
        return pendingUpdate;
    }

    public void setPendingUpdate(boolean pendingUpdate) {
        this.pendingUpdate = pendingUpdate;
    }
}
