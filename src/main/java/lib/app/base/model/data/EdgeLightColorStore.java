/*
 * Persists a list of ARGB colours as one comma-separated preference string and reads it back. When
 * nothing usable is stored, it falls back to a fixed default list. Each read builds a new list
 * from the string, so callers may change the list without touching the store.
 */
package lib.app.base.model.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.base.core.util.PreferenceManager;

/**
 * The edge-lighting colours, stored as a comma-separated list of ARGB ints.
 */
public class EdgeLightColorStore {
    private static final String KEY_COLORS = "edge_light_colors";

    /**
     * Magenta, violet, cyan and green, used until the user picks others.
     */
    private static final List<Integer> DEFAULT_COLORS = Arrays.asList(
            0xFFFF2D95, 0xFF7B4DFF, 0xFF00E5FF, 0xFF39FF6A);

    private static EdgeLightColorStore instance;

    public static synchronized EdgeLightColorStore getInstance() {
        if (instance == null) {
            instance = new EdgeLightColorStore();
        }
        return instance;
    }

    public List<Integer> getColors() {
        String stored = PreferenceManager.getInstance().getString(KEY_COLORS, null);
        List<Integer> colors = new ArrayList<>();
        if (stored != null) {
            for (String part : stored.split(",")) {
                try {
                    // Colours are written as signed decimal ints, so 0xFF000000 is stored as
                    // -16777216. Parsing as long and then casting also accepts values above the
                    // int range and keeps their low 32 bits.
                    colors.add((int) Long.parseLong(part.trim()));
                } catch (NumberFormatException ignored) {
                    // a damaged entry is skipped
                }
            }
        }
        // Also covers a stored string in which every part fails to parse.
        if (colors.isEmpty()) {
            colors.addAll(DEFAULT_COLORS);
        }
        return colors;
    }

    /**
     * An empty list brings the default colours back.
     */
    public void setColors(List<Integer> colors) {
        StringBuilder sb = new StringBuilder();
        for (int color : colors) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(color);
        }
        // An empty list writes null instead of an empty string.
        PreferenceManager.getInstance().putString(KEY_COLORS, sb.length() == 0 ? null : sb.toString());
    }
}
