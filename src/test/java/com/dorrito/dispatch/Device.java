package com.dorrito.dispatch;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrito.dispatch.server.DispatchServer;
import com.dorrito.dispatch.util.RetrofitClient;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The device's part under Robolectric, shared by the launcher and the tests: the stand-in server
 * in-process on a free port with the app's base URL pointed at it, media info for the sounds,
 * location and camera permissions, a GPS location, and Bluetooth on.
 */
public class Device {

    /**
     * Call before building any activity, so the first API call reaches this server.
     */
    public static DispatchServer start() throws Exception {
        DispatchServer objServer = new DispatchServer();
        // Port 0 lets the server take a free port, and the port it got goes into the URL.
        RetrofitClient.strBaseUrl = "http://127.0.0.1:" + objServer.start(0) + "/api/";
        Application objApplication = RuntimeEnvironment.getApplication();
        // Every media source gets a 100 ms duration and no preparation delay, so the app's sounds
        // can play under the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        shadowOf(objApplication).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.BLUETOOTH_CONNECT);
        // Nonzero coordinates, so code that treats 0 as no fix takes this one.
        Location objLocation = new Location(LocationManager.GPS_PROVIDER);
        objLocation.setLatitude(12.9716);
        objLocation.setLongitude(77.5946);
        shadowOf((LocationManager) objApplication.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(objLocation);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        return objServer;
    }

    /** Runs the main looper until the condition holds, as the server's answers come in (ten seconds at most) */
    public static void waitFor(BooleanSupplier objCondition) throws InterruptedException {
        // 1000 rounds of 10 ms give the ten seconds. Each round first runs whatever the main
        // looper has queued, which is where the callbacks land.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (objCondition.getAsBoolean()) {
                return;
            }
            TimeUnit.MILLISECONDS.sleep(10);
        }
        fail("timed out waiting");
    }

    /** The texts (or the hints of empty fields) of the visible TextViews on a screen */
    public static String texts(Activity objActivity) {
        StringBuilder objBuilder = new StringBuilder();
        collect(objActivity.getWindow().getDecorView(), objBuilder);
        return objBuilder.toString();
    }

    private static void collect(View objView, StringBuilder objBuilder) {
        // A hidden view is skipped together with everything under it.
        if (objView.getVisibility() != View.VISIBLE) {
            return;
        }
        if (objView instanceof TextView) {
            TextView txtView = (TextView) objView;
            // Empty fields show their hint in brackets, so a blank form still appears in the
            // output.
            if (txtView.getText().length() > 0) {
                objBuilder.append(txtView.getText()).append('\n');
            } else if (txtView.getHint() != null) {
                objBuilder.append('[').append(txtView.getHint()).append("]\n");
            }
        }
        if (objView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) objView).getChildCount(); i++) {
                collect(((ViewGroup) objView).getChildAt(i), objBuilder);
            }
        }
    }
}
