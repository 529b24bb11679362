/*
 * Application class: attachBaseContext installs MultiDex, and onCreate sets up crash handling,
 * activity tracking, library configuration and app-wide helpers, then registers this object for
 * visible-activity counts. Those counts drive edge lighting: dropping to zero marks the app as
 * backgrounded, and the first return to the foreground after that schedules an edge-service stop
 * 500 ms later. needsService is a process-wide flag written by EqualizerActivity.onResume.
 */
package com.zenlelor.library.activity.base;

import android.content.Context;
import android.content.res.Configuration;

import androidx.multidex.MultiDex;

import app.equalizer.core.manager.EqualizerController;
import app.lifecycle.LifecycleHooks;
import app.lighting.EdgeLightingState;
import app.measure.MeasureTools;
import app.util.AppActions;
import app.util.AppInitializer;

import com.ijoysoft.equalizer.service.EqualizerApplication;
import com.ijoysoft.equalizer.service.EqualizerEdgeService;
import com.lb.library.ActivityTracker;
import com.lb.library.AndroidUtil;
import com.lb.library.CrashHandler;
import com.lb.library.DebugConfig;
import com.lb.library.config.LibraryConfig;
import com.lb.library.thread.DelayedTasks;

public class MyApplication extends EqualizerApplication implements ActivityTracker.ActivityCountListener {

    public static boolean needsService;
    /**
     * Set when no activity is visible and cleared at the first return to the foreground, so the
     * stop is scheduled once per background period.
     */
    private boolean pendingNotification = false;

    private void killProcessIfResourcesMissing() {
        // Without resources the process is killed at once instead of continuing the setup below.
        if (getResources() == null) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public void onAppVisibilityChanged(int visibleActivityCount) {
        EdgeLightingState.getInstance().setAppInBackground(visibleActivityCount == 0);
        // Example: a count going 1 to 0 sets the flag; 0 to 1 clears it, marks a pending update
        // and schedules the stop; a later 1 to 2 does nothing because the flag is already clear.
        if (visibleActivityCount == 0) {
            pendingNotification = true;
        }
        if (visibleActivityCount > 0 && pendingNotification) {
            pendingNotification = false;
            EdgeLightingState.getInstance().setPendingUpdate(true);
            DelayedTasks.schedule("updateNotification", new Runnable() {
                @Override
                public void run() {
                    EqualizerEdgeService.sendAction(getApplicationContext(), EqualizerEdgeService.ACTION_EDGE_STOP, null);
                }
            }, 500);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LifecycleHooks.onApplicationConfigurationChanged(this, newConfig);
        EqualizerController.getInstance().onConfigurationChanged();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        killProcessIfResourcesMissing();
        // Debug is turned off before the tracker copies the setting.
        DebugConfig.debug = false;
        CrashHandler.getInstance().init(getApplicationContext(), false);
        ActivityTracker.getInstance().init(this);
        ActivityTracker.getInstance().setDebug(DebugConfig.debug);
        // Added after init so the tracker reports visible-activity counts to
        // onAppVisibilityChanged.
        ActivityTracker.getInstance().addListener(this);
        LibraryConfig.init();
        AndroidUtil.init(this, -1585459019);
        AppActions.init(this);
        AppInitializer.init(getApplicationContext());

        // The condition is evaluated on each check, so it follows MeasureTools.isEnabled at that
        // moment.
        LifecycleHooks.setCondition(new LifecycleHooks.Condition() {
            @Override
            public boolean check() {
                return MeasureTools.isEnabled();
            }
        });
    }
}
