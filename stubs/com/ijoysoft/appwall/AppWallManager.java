// A small stand-in for the app-wall (cross-promotion) service, written from its callers.
package com.ijoysoft.appwall;

import android.content.Context;
import android.widget.Toast;

import com.ijoysoft.appwall.data.AppWallData;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry point of the app wall. This stand-in holds no gifts, so the new-app count is 0 and the
 * wall only says there is nothing to show.
 */
public final class AppWallManager {

    private static AppWallManager instance;

    private final AppWallData giftDataManager = new AppWallData();
    private final List<AppWallData.OnDataChangedListener> listeners = new ArrayList<>();

    private AppWallManager() {
    }

    public static synchronized AppWallManager getInstance() {
        if (instance == null) {
            instance = new AppWallManager();
        }
        return instance;
    }

    public AppWallData getGiftDataManager() {
        return giftDataManager;
    }

    public void addListener(AppWallData.OnDataChangedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AppWallData.OnDataChangedListener listener) {
        listeners.remove(listener);
    }

    public int getNewAppCount() {
        return giftDataManager.getNewCount();
    }

    public void showAppWall(Context context) {
        Toast.makeText(context, "No apps to show", Toast.LENGTH_SHORT).show();
    }
}
