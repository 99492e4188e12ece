/*
 * Checks that a passenger check-in made while the device reports no active network is stored
 * locally and uploaded later. The test opens check-in through startFromHub, clears the active
 * network and checks in ticket T1001. It expects one pending row holding that ticket with a true
 * status, while the server's booking still reads 0. Restoring the saved NetworkInfo and starting
 * the manifest screen with the same intent should then upload the row and empty the pending list.
 */
package com.dorrito.dispatch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.dorrito.dispatch.database.DatabaseHelper;
import com.dorrito.dispatch.main.PassengerCheckInOutActivity;
import com.dorrito.dispatch.main.PassengerManifestActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

public class OfflineCheckInTest extends WithServer {

    @Test
    public void checkInWithoutNetworkIsKeptThenUploadedWhenNetworkIsBack() throws Exception {
        PassengerCheckInOutActivity objActivity = startFromHub(PassengerCheckInOutActivity.class, R.id.btn_check_in);
        ConnectivityManager objConnectivityManager = (ConnectivityManager) objActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be put back later.
        NetworkInfo objNetwork = objConnectivityManager.getActiveNetworkInfo();
        shadowOf(objConnectivityManager).setActiveNetworkInfo(null);

        ((EditText) objActivity.findViewById(R.id.edt_qr_code)).setText("T1001");
        objActivity.findViewById(R.id.btn_check_in_out).performClick();
        assertEquals("Passenger checked in", dialogMessage());
        DatabaseHelper objDatabaseHelper = new DatabaseHelper(objActivity);
        JSONArray objPending = objDatabaseHelper.getLocallyUpdatedTicket();
        assertEquals(1, objPending.length());
        assertEquals("T1001", objPending.getJSONObject(0).getString("ticketId"));
        assertEquals(true, objPending.getJSONObject(0).getBoolean("checkInOutStatus"));
        assertEquals(0, booking(0).getInt("checkIn"));

        // the network is back: the next screen that finds it uploads what was kept
        shadowOf(objConnectivityManager).setActiveNetworkInfo(objNetwork);
        // Reuses the check-in screen's intent, so the manifest screen gets the same extras.
        Robolectric.buildActivity(PassengerManifestActivity.class, objActivity.getIntent()).setup();
        // Both must hold at once: the server booking shows the check-in and no pending row is
        // left.
        Device.waitFor(() -> booking(0).optInt("checkIn") == 1 && objDatabaseHelper.getLocallyUpdatedTicket().length() == 0);
    }
}
