package app.lighting;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registry of the open screens' {@link ThemeListener}s. A change of the edge-lighting state or
 * colours is passed to all of them at once. Objects that are not ThemeListeners are ignored, and
 * unregistering an object that never registered does nothing.
 */
public final class ThemeEventBus {

    private static final ThemeEventBus INSTANCE = new ThemeEventBus();

    private final List<ThemeListener> listeners = new CopyOnWriteArrayList<>();

    private ThemeEventBus() {
    }

    public static ThemeEventBus getInstance() {
        return INSTANCE;
    }

    public void register(Object object) {
        if (object instanceof ThemeListener && !listeners.contains(object)) {
            listeners.add((ThemeListener) object);
        }
    }

    public void unregister(Object object) {
        listeners.remove(object);
    }

    public void notifyLightingStateChanged(boolean opened) {
        for (ThemeListener listener : listeners) {
            listener.onLightingStateChanged(opened);
        }
    }

    public void notifyEdgeLightingColors(int[] rgb) {
        for (ThemeListener listener : listeners) {
            listener.setEdgeLightingColors(rgb);
        }
    }

    public void notifyRestartEdgeLighting() {
        for (ThemeListener listener : listeners) {
            listener.restartEdgeLighting();
        }
    }
}
