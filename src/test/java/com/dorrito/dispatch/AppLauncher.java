package com.dorrito.dispatch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dorrito.dispatch.main.SplashActivity;
import com.dorrito.dispatch.server.DispatchServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app on Robolectric with the stand-in server, as the launcher icon would,
 * and prints the screen that the splash opens. Run with: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // Must run before the splash is built, so its first call goes to this server.
        DispatchServer objServer = Device.start();
        Activity objSplash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Moves the main looper clock two seconds, so a delayed start from the splash can fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent objNext = shadowOf(objSplash).getNextStartedActivity();
        // The next screen is built with the splash's own intent, so it receives the same extras.
        Activity objScreen = Robolectric.buildActivity(Class.forName(objNext.getComponent().getClassName())
                .asSubclass(Activity.class), objNext).setup().get();
        System.out.println("Screen: " + objScreen.getClass().getSimpleName() + "\n" + Device.texts(objScreen));
        // Stopped only after the next screen has been set up and printed.
        objServer.stop();
    }
}
