// A small stand-in for the maker's library (com.lb.library), written from its callers.
package com.lb.library;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts started activities and tells the listeners on every change.
 */
public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    public interface ActivityCountListener {
        void onAppVisibilityChanged(int visibleActivityCount);
    }

    private static ActivityTracker instance;

    private final List<ActivityCountListener> listeners = new ArrayList<>();
    private Application application;
    private int startedCount;
    private boolean initialized;
    private boolean debug;

    private ActivityTracker() {
    }

    public static synchronized ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    /**
     * Registers the lifecycle callbacks once per Application; later calls with it do nothing. A
     * different Application (a new process, or a new test run) starts afresh.
     */
    public void init(Application application) {
        if (this.application == application) {
            return;
        }
        if (this.application != null) {
            this.application.unregisterActivityLifecycleCallbacks(this);
            listeners.clear();
            startedCount = 0;
        }
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void addListener(ActivityCountListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private void onCountChanged(int delta) {
        startedCount = Math.max(0, startedCount + delta);
        if (debug) {
            Log.d("ActivityTracker", "started activities: " + startedCount);
        }
        for (ActivityCountListener listener : new ArrayList<>(listeners)) {
            listener.onAppVisibilityChanged(startedCount);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        onCountChanged(1);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        onCountChanged(-1);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
