/*
 * Tests the three services: the foreground equalizer service, the notification-access remote
 * service and the edge-lighting service. Services start the way the app starts them: a static
 * helper or the main screen's lifecycle queues an intent, and the test takes that intent from the
 * application's shadow and builds the service with it. The equalizer service's notification text
 * shows the controller's volume and boost as rounded percentages, and it is refreshed when the
 * controller applies changes and rebuilt on each start command.
 */
package com.ijoysoft.equalizer.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import app.base.core.util.PreferenceManager;
import app.equalizer.core.manager.EqualizerController;
import app.lighting.EdgeLightingState;
import lib.app.base.model.data.EdgeLightColorStore;

import com.zenlelor.library.activity.EqualizerActivity;
import com.zenlelor.library.activity.settings.EdgeLightingTest;
import com.zenlelor.library.model.lighting.view.EdgeLightingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Arrays;

import sound.amplifier.volume.booster.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The three services. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String text(Notification n) {
        // A notification posted without body text would throw NullPointerException here.
        return n.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString();
    }

    @Test
    public void equalizerServiceShowsStateAndRebuildsOnCommand() {
        // sendCommand only queues a start intent. Building the service from that intent means it
        // sees the same action the app sent.
        EqualizerService.sendCommand(app(), "action_update_notification", null);
        Intent command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<EqualizerService> sc = Robolectric.buildService(EqualizerService.class, command).create();
        EqualizerService service = sc.get();
        assertTrue(EqualizerService.isRunning());
        Notification first = shadowOf(service).getLastForegroundNotification();
        EqualizerController c = EqualizerController.getInstance();
        // Percentages are rounded, so volume 0.4 appears as 40.
        assertEquals(app().getString(R.string.screens_service_text,
                Math.round(c.getVolume() * 100), Math.round(c.getBoost() * 100)), text(first));

        c.setVolume(0.4f, 4);
        c.applyChanges(false, false, false);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The controller's applyChanges updates the notification already shown under id 1001 while
        // the service keeps running.
        Notification shown = shadowOf(nm).getNotification(1001);
        assertEquals(app().getString(R.string.screens_service_text, 40, Math.round(c.getBoost() * 100)), text(shown));

        sc.startCommand(0, 1);
        // The start command posts a newly built notification under the same id, so the stored
        // object changes.
        assertNotSame(shown, shadowOf(nm).getNotification(1001));

        sc.destroy();
        // destroy clears the running flag that isRunning reports.
        assertFalse(EqualizerService.isRunning());
    }

    @Test
    public void remoteServiceFollowsNotificationAccessAndMainScreen() {
        // An empty listener list means no notification access, so setting up the main screen
        // starts no remote service.
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners", "");
        ActivityController<EqualizerActivity> main = Robolectric.buildActivity(EqualizerActivity.class).setup();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // Listing the service's component grants notification access. The pause and resume make
        // the main screen check again and start the service.
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app(), EqualizerRemoteService.class).flattenToString());
        main.pause().resume();
        assertEquals(EqualizerRemoteService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // Destroying the main screen stops the remote service.
        main.pause().stop().destroy();
        assertEquals(EqualizerRemoteService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void edgeStopOnReturnRestartsTheLight() {
        // Enabled lighting, two stored colours and playing music together make the overlay visible
        // on the main screen.
        PreferenceManager.getInstance().setEdgeLightingEnabled(true);
        EdgeLightColorStore.getInstance().setColors(Arrays.asList(EdgeLightingTest.C0, EdgeLightingTest.C1));
        EdgeLightingTest.playMusic(true);
        ActivityController<EqualizerActivity> main = Robolectric.buildActivity(EqualizerActivity.class).setup().visible();
        EdgeLightingView overlay = main.get().getEdgeLightingView();
        assertEquals(android.view.View.VISIBLE, overlay.getVisibility());

        // Away and back: half a turn later the light runs on, and the stop command is on its way.
        main.pause().stop();
        main.start().resume();
        // After two seconds of fake time the sampled pixel shows C1. A pending update flag and a
        // queued stop intent show the stop command has not been handled yet.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        EdgeLightingTest.assertColor(EdgeLightingTest.C1, EdgeLightingTest.pixel(overlay, 1f, -1, 0.5f));
        assertTrue(EdgeLightingState.getInstance().isPendingUpdate());
        Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("action_edge_stop", stop.getAction());

        ServiceController<EqualizerEdgeService> sc = Robolectric.buildService(EqualizerEdgeService.class, stop).create();
        // Handling the stop clears the pending flag and the service stops itself, and the same
        // pixel then reads C0 as the light starts over.
        sc.startCommand(0, 1);
        assertFalse(EdgeLightingState.getInstance().isPendingUpdate());
        assertTrue(shadowOf(sc.get()).isStoppedBySelf());
        EdgeLightingTest.assertColor(EdgeLightingTest.C0, EdgeLightingTest.pixel(overlay, 1f, -1, 0.5f));
    }
}
