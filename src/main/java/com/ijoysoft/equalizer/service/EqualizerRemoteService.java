/*
 * Notification listener whose only work is telling EqualizerController to refresh once the system
 * has connected it.
 */
package com.ijoysoft.equalizer.service;

import android.service.notification.NotificationListenerService;

import app.equalizer.core.manager.EqualizerController;

/**
 * The app's notification listener. Holding notification access through it lets the controller
 * follow the players' media sessions (MediaSessionManager needs this component). The main screen
 * starts it when access is held and stops it when it closes.
 */
public class EqualizerRemoteService extends NotificationListenerService {

    /**
     * Access is live now, so the controller looks for the active media sessions again.
     */
    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        // The system calls this on every connection, so the controller refreshes each time access
        // comes back.
        EqualizerController.getInstance().refresh();
    }
}
