package app.launch;

import android.app.Activity;
import android.os.Bundle;

/**
 * Hook for work that runs once the main screen is created (the maker's launch ads and offers,
 * which this app does not have).
 */
public final class LaunchHandler {

    private static final LaunchHandler INSTANCE = new LaunchHandler();

    private LaunchHandler() {
    }

    public static LaunchHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Nothing runs at launch.
     */
    public void onMainCreate(Activity activity, Bundle savedInstanceState) {
    }
}
