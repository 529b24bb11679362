/*
 * Start-only service that handles one command per start and then stops itself. Its only work is
 * clearing EdgeLightingState's pending flag and asking ThemeEventBus to restart edge lighting.
 */
package com.ijoysoft.equalizer.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import app.lighting.EdgeLightingState;
import app.lighting.ThemeEventBus;

/**
 * Runs edge-lighting commands. "action_edge_stop", sent when the app becomes visible again, ends
 * the pending background lighting: the flag is cleared and the open screens restart their own
 * edge light from the beginning.
 */
public class EqualizerEdgeService extends Service {

    public static final String ACTION_EDGE_STOP = "action_edge_stop";
    public static final String EXTRA_ACTION = "extra_action";

    public static void sendAction(Context context, String action, String extra) {
        Intent intent = new Intent(context, EqualizerEdgeService.class);
        intent.setAction(action);
        if (extra != null) {
            intent.putExtra(EXTRA_ACTION, extra);
        }
        // A running service just receives another onStartCommand; otherwise it is created first.
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_EDGE_STOP.equals(intent.getAction())) {
            stopEdgeLighting();
        }
        // stopSelf(startId) stops the service only if no later start has arrived, so a command
        // sent meanwhile still runs.
        stopSelf(startId);
        // Not sticky: once killed, the service is not recreated with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void stopEdgeLighting() {
        EdgeLightingState state = EdgeLightingState.getInstance();
        // The restart goes out only when lighting was pending, so repeated stops do nothing.
        if (state.isPendingUpdate()) {
            state.setPendingUpdate(false);
            ThemeEventBus.getInstance().notifyRestartEdgeLighting();
        }
    }
}
