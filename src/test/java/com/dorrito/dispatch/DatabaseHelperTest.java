/*
 * Checks DatabaseHelper's ticket bookkeeping on the first trip of seed.json, which is copied in
 * under ids 1 and 101 before each test.
 */
package com.dorrito.dispatch;

import static org.junit.Assert.assertEquals;

import com.dorrito.dispatch.database.DatabaseHelper;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private DatabaseHelper objDatabaseHelper;

    @Before
    public void copyManifest() throws Exception {
        JSONObject objTrip = new JSONObject(new String(getClass().getResourceAsStream("/com/dorrito/dispatch/server/seed.json")
                .readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("trips").getJSONObject(0);
        objDatabaseHelper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        objDatabaseHelper.insertPassengerManifestOrBookingHistory(1, 101, objTrip.getJSONArray("bookings"), objTrip);
    }

    @Test
    public void validateTicketOutcomesAndCounts() throws Exception {
        // This walks one ticket through its states. A check-out before any check-in is refused,
        // then come check-in, duplicate check-in, check-out and duplicate check-out, each with its
        // own message.
        assertEquals("Passenger is yet to check in", objDatabaseHelper.validateTicket("T1001", 1, false, "1.0,2.0"));
        assertEquals("Passenger checked in", objDatabaseHelper.validateTicket("T1001", 1, true, "1.0,2.0"));
        assertEquals("Passenger has already been checked in", objDatabaseHelper.validateTicket("T1001", 1, true, "1.0,2.0"));
        assertEquals("Passenger checked out", objDatabaseHelper.validateTicket("T1001", 1, false, "1.0,2.0"));
        assertEquals("Passenger has been already checked out", objDatabaseHelper.validateTicket("T1001", 1, false, "1.0,2.0"));
        assertEquals("Invalid ticket number", objDatabaseHelper.validateTicket("T9999", 1, true, "1.0,2.0"));
        // A ticket looked up under id 2, where nothing was copied, is reported invalid as well.
        assertEquals("Invalid ticket number", objDatabaseHelper.validateTicket("T1002", 2, true, "1.0,2.0"));

        // After the walk there are 4 passengers for id 1, T1001 counts once as checked in and once
        // as checked out, and id 2 holds nothing.
        assertEquals(4, objDatabaseHelper.getTotalCount(1));
        assertEquals(1, objDatabaseHelper.getCheckInCount(1));
        assertEquals(1, objDatabaseHelper.getCheckOutCount(1));
        assertEquals(0, objDatabaseHelper.getTotalCount(2));

        // what is kept for the server: the checked-out ticket with its place
        JSONArray objPending = objDatabaseHelper.getLocallyUpdatedTicket();
        assertEquals(1, objPending.length());
        // The single entry holds the last state (false, for checked out) and the place string
        // passed to validateTicket.
        assertEquals(false, objPending.getJSONObject(0).getBoolean("checkInOutStatus"));
        assertEquals("1.0,2.0", objPending.getJSONObject(0).getString("latitude_longitude"));
        // Marking T1001 as sent empties the pending list.
        objDatabaseHelper.updateOfflineStatusForTicket(new JSONArray().put("T1001"));
        assertEquals(0, objDatabaseHelper.getLocallyUpdatedTicket().length());
    }
}
