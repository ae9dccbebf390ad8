/*
 * Checks that the launcher screen, started with no signed-in user, starts the login activity.
 */
package com.velvalix.myapp;

import android.os.Looper;

import com.velvalix.myapp.activity.SplashActivity;
import com.velvalix.myapp.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The launcher screen, logged out, opens the login screen after its delays. */
public class SplashActivityTest extends AppTest {
    @Test
    public void loggedOutStartOpensLogin() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Robolectric's paused main looper runs delayed work only when idled, so two seconds are
        // run before the started activity is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
    }
}
