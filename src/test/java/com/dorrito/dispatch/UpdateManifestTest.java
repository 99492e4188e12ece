/*
 * Checks that UpdateManifest merges the server's bookings for trip 101 into the local database and
 * that its callback reports true only when something new came in. The local copy is first seeded
 * to match the server, then the server's data is changed directly.
 */
package com.dorrito.dispatch;

import static org.junit.Assert.assertEquals;

import com.dorrito.dispatch.database.DatabaseHelper;
import com.dorrito.dispatch.util.UpdateManifest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UpdateManifestTest extends WithServer {

    /**
     * Runs UpdateManifest for ids 1 and 101 and collects each value its callback passes into a
     * list, then returns the first one.
     */
    private boolean update() throws Exception {
        List<Boolean> arrboolChanged = new ArrayList<>();
        new UpdateManifest(RuntimeEnvironment.getApplication(), 1, 101, arrboolChanged::add).execute();
        // The callback may run after execute() returns, so this blocks until the list has an
        // entry.
        Device.waitFor(() -> !arrboolChanged.isEmpty());
        return arrboolChanged.get(0);
    }

    @Test
    public void newBookingsAndChangedStatesAreMerged() throws Exception {
        logIn();
        JSONObject objTrip = objServer.getData().getJSONArray("trips").getJSONObject(0);
        DatabaseHelper objDatabaseHelper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // Seeding the local database with the server's own bookings means the first update has
        // nothing to merge and should report false.
        objDatabaseHelper.insertPassengerManifestOrBookingHistory(1, 101, objTrip.getJSONArray("bookings"), objTrip);
        assertEquals(false, update());

        booking(1).put("checkIn", 1);
        booking(2).put("checkIn", 1).put("checkOut", 1);
        // The string round trip makes an independent copy, so giving it ticket T1005 leaves
        // booking 0 unchanged and adds a fifth booking.
        objTrip.getJSONArray("bookings").put(new JSONObject(booking(0).toString()).put("ticketId", "T1005"));
        assertEquals(true, update());
        assertEquals(5, objDatabaseHelper.getTotalCount(1));
        assertEquals(2, objDatabaseHelper.getCheckInCount(1));
        assertEquals(1, objDatabaseHelper.getCheckOutCount(1));
        // After the merge the local data matches the server, so running the update again reports
        // no change.
        assertEquals(false, update());
    }
}
