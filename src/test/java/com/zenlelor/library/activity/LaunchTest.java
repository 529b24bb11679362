/*
 * Checks launcher routing. The welcome activity always finishes and forwards: to the theme guide
 * while the guide flag is set, and to the main screen once OK in the guide has cleared it.
 * launch() returns the forwarded intent so each next screen is built from exactly what was sent.
 */
package com.zenlelor.library.activity;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.zenlelor.library.activity.volume.VolumeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import sound.amplifier.volume.booster.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher routes to the theme guide on a fresh install and to the main screen after the guide's OK. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private static Intent launch() {
        Activity welcome = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
        // Welcome shows no screen of its own; it finishes during setup after starting the next
        // activity.
        assertTrue(welcome.isFinishing());
        return shadowOf(welcome).getNextStartedActivity();
    }

    @Test
    public void freshInstallOpensGuideThenOkLeadsToMainScreen() {
        Intent first = launch();
        assertEquals(ActivityThemeGuide.class.getName(), first.getComponent().getClassName());

        ActivityThemeGuide guide = Robolectric.buildActivity(ActivityThemeGuide.class, first).setup().get();
        // OK both starts the main screen and stores that the guide was shown, which is why the
        // second launch goes straight to the main screen.
        guide.findViewById(R.id.theme_ok).performClick();
        assertEquals(EqualizerActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        Intent second = launch();
        assertEquals(EqualizerActivity.class.getName(), second.getComponent().getClassName());
        EqualizerActivity main = Robolectric.buildActivity(EqualizerActivity.class, second).setup().get();
        // Lets pending fragment transactions commit before the container is queried.
        ShadowLooper.idleMainLooper();
        Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        assertEquals(VolumeFragment.class, fragment.getClass());
    }
}
