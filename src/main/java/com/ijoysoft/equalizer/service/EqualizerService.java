/*
 * Foreground service that keeps one ongoing notification showing volume and boost as percentages
 * read from EqualizerController. onCreate creates the channel, goes foreground and registers for
 * bus events, and onDestroy undoes these steps. Every VolumeChangeEvent and every update command
 * rebuilds the notification under the same id, replacing the one shown. The static running flag
 * tells other code whether an instance exists right now.
 */
package com.ijoysoft.equalizer.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import app.bus.EventBus;
import app.equalizer.core.event.VolumeChangeEvent;
import app.equalizer.core.manager.EqualizerController;
import app.lifecycle.LifecycleHooks;
import lib.bus.base.Subscribe;

import sound.amplifier.volume.booster.R;

/**
 * Foreground service whose notification shows the app's state (volume and boost). It takes
 * commands through {@link #sendCommand}: "action_update_notification" rebuilds the notification,
 * for example after a language change. The notification also follows every volume change.
 */
public class EqualizerService extends Service {

    public static final String ACTION_UPDATE_NOTIFICATION = "action_update_notification";
    public static final String EXTRA_COMMAND = "extra_command";

    static final int NOTIFICATION_ID = 1001;
    static final String CHANNEL_ID = "equalizer_service";

    /**
     * volatile, so a read from another thread sees the latest value written by onCreate or
     * onDestroy.
     */
    private static volatile boolean running;

    public static boolean isRunning() {
        return running;
    }

    /**
     * Delivers the action to the service, starting it when it is not running.
     */
    public static void sendCommand(Context context, String action, String extra) {
        Intent intent = new Intent(context, EqualizerService.class);
        intent.setAction(action);
        if (extra != null) {
            intent.putExtra(EXTRA_COMMAND, extra);
        }
        // Any action other than the update command only starts the service; a service that is
        // already running receives the action in onStartCommand.
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        // On Android 8 and later, the channel must exist before a notification that names it is
        // posted.
        createChannel();
        startForeground(NOTIFICATION_ID, buildNotification());
        // Registered after the first notification, so volume events only ever update a
        // notification that is already shown.
        EventBus.getInstance().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action, which matches no command.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_UPDATE_NOTIFICATION.equals(action)) {
            updateNotification();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregistered first, so no volume event rebuilds the notification while it is being
        // removed.
        EventBus.getInstance().unregister(this);
        running = false;
        // Passing true also removes the foreground notification.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Subscribe
    public void onVolumeChanged(VolumeChangeEvent event) {
        updateNotification();
    }

    private void updateNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the same id as startForeground, so the foreground notification is replaced rather
        // than a second one posted.
        manager.notify(NOTIFICATION_ID, buildNotification());
    }

    private void createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Only the channel name is localized here, and it is read each time the service is
            // created.
            Context context = LifecycleHooks.createLocalizedContext(this);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.screens_service_channel), NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * Texts come from a context in the app's language, so a language change shows on the next
     * rebuild.
     */
    Notification buildNotification() {
        Context context = LifecycleHooks.createLocalizedContext(this);
        EqualizerController controller = EqualizerController.getInstance();
        // Controller values are fractions turned into whole percentages: a volume of 0.456 becomes
        // 46, and a boost of 0.25 becomes 25.
        int volume = Math.round(controller.getVolume() * 100);
        int boost = Math.round(controller.getBoost() * 100);
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Without a launch intent, the notification has no tap action. FLAG_IMMUTABLE is required
        // for PendingIntents on Android 12 and later, and UPDATE_CURRENT keeps one intent,
        // refreshed on each rebuild.
        PendingIntent contentIntent = launch == null ? null
                : PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Ongoing, so the user cannot swipe it away, and alert-once, so the frequent rebuilds on
        // volume changes make no sound.
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.screens_notification_icon)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                .setContentText(context.getString(R.string.screens_service_text, volume, boost))
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
    }
}
