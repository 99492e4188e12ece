/*
 * Checks where the splash screen leads: to login without a saved token, to the dashboard with one.
 * It runs on the Robolectric runner alone, without the test server, and writes the token straight
 * into the "dispatch_preference" file.
 */
package com.dorrito.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dorrito.dispatch.main.LoginActivity;
import com.dorrito.dispatch.main.MainActivity;
import com.dorrito.dispatch.main.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Intent runSplash() {
        SplashActivity objSplash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Two seconds of main-looper time let the splash's delayed start run before the finishing
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(objSplash.isFinishing());
        return shadowOf(objSplash).getNextStartedActivity();
    }

    @Test
    public void withoutTokenOpensLogin() {
        assertEquals(LoginActivity.class.getName(), runSplash().getComponent().getClassName());
    }

    @Test
    public void withSavedTokenOpensDashboard() {
        // Any value under "api_token" is enough for the splash to choose the dashboard.
        RuntimeEnvironment.getApplication().getSharedPreferences("dispatch_preference", Context.MODE_PRIVATE)
                .edit().putString("api_token", "a-saved-token").commit();
        assertEquals(MainActivity.class.getName(), runSplash().getComponent().getClassName());
    }
}
