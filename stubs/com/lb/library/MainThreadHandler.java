// A small stand-in for the maker's library (com.lb.library), written from its callers.
package com.lb.library;

import android.os.Handler;
import android.os.Looper;

/**
 * A shared Handler on the main looper; post and postDelayed come from Handler.
 */
public final class MainThreadHandler extends Handler {

    private static MainThreadHandler instance;

    private MainThreadHandler() {
        super(Looper.getMainLooper());
    }

    public static synchronized MainThreadHandler getInstance() {
        if (instance == null) {
            instance = new MainThreadHandler();
        }
        return instance;
    }
}
