/*
 * Checks the dashboard: each of three buttons starts its own screen, and logout clears the
 * session. The logout test first plants a token through logIn, a trip id and code in preferences,
 * and manifest rows in the local database built from the server's first trip. It then opens a
 * fresh MainActivity, taps logout, and confirms that the login screen comes next, the token key is
 * gone, the trip preferences read as defaults and the row count drops from 4 to 0.
 */
package com.dorrito.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.dorrito.dispatch.database.DatabaseHelper;
import com.dorrito.dispatch.main.CheckInOutActivity;
import com.dorrito.dispatch.main.LoginActivity;
import com.dorrito.dispatch.main.MainActivity;
import com.dorrito.dispatch.main.ParcelOperationActivity;
import com.dorrito.dispatch.scanner.ScanDeviceActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends WithServer {

    /**
     * Returns the class name of the activity the click started. getNextStartedActivity takes that
     * intent off the queue, so each call sees only its own click; a click that starts nothing
     * gives null and a NullPointerException here.
     */
    private String opens(MainActivity objActivity, int intButton) {
        objActivity.findViewById(intButton).performClick();
        return shadowOf(objActivity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void dashboardOpensEachScreen() {
        MainActivity objActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(CheckInOutActivity.class.getName(), opens(objActivity, R.id.btn_passenger));
        assertEquals(ParcelOperationActivity.class.getName(), opens(objActivity, R.id.btn_parcel));
        assertEquals(ScanDeviceActivity.class.getName(), opens(objActivity, R.id.btn_printer));
    }

    @Test
    public void logoutForgetsTokenTripAndManifest() throws Exception {
        logIn();
        objPreferences.edit().putInt("trip_id", 101).putString("trip_code", "BLR-MYS-0700").commit();
        JSONObject objTrip = objServer.getData().getJSONArray("trips").getJSONObject(0);
        DatabaseHelper objDatabaseHelper = new DatabaseHelper(org.robolectric.RuntimeEnvironment.getApplication());
        // Uses trip 101, matching the trip_id put in preferences above, and the same first
        // argument 1 that getTotalCount reads below.
        objDatabaseHelper.insertPassengerManifestOrBookingHistory(1, 101, objTrip.getJSONArray("bookings"), objTrip);
        assertEquals(4, objDatabaseHelper.getTotalCount(1));

        // Built after the data is planted, so the dashboard starts with a session to clear.
        MainActivity objActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), opens(objActivity, R.id.btn_logout));
        assertFalse(objPreferences.contains("api_token"));
        // Zero and empty are the lookup defaults, so these pass whether logout removed the keys or
        // reset them.
        assertEquals(0, objPreferences.getInt("trip_id", 0));
        assertEquals("", objPreferences.getString("trip_code", ""));
        assertEquals(0, objDatabaseHelper.getTotalCount(1));
    }
}
