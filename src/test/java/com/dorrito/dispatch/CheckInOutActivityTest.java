/*
 * Drives CheckInOutActivity through WithServer's helpers against the server's seed data, opening a
 * logged-in session before each test.
 */
package com.dorrito.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorrito.dispatch.database.DatabaseHelper;
import com.dorrito.dispatch.main.CheckInOutActivity;
import com.dorrito.dispatch.main.PassengerCheckInOutActivity;
import com.dorrito.dispatch.main.PassengerManifestActivity;

import org.junit.Before;
import org.junit.Test;

public class CheckInOutActivityTest extends WithServer {
    private CheckInOutActivity objActivity;

    @Before
    public void openHub() throws Exception {
        objActivity = openLoggedIn(CheckInOutActivity.class);
    }

    @Test
    public void conductorWithTripSavesTripAndCopiesManifest() throws Exception {
        // Picking the conductor who has a trip stores trip id 101 and shows conductor, trip code
        // and bus on one line.
        choose(objActivity, R.id.txt_conductor_selector, "Ravi Kumar");
        assertEquals(101, objPreferences.getInt("trip_id", 0));
        assertEquals("Ravi Kumar - Trip : BLR-MYS-0700 - Bus : KA01AB1234", text(objActivity, R.id.txt_conductor));
        DatabaseHelper objDatabaseHelper = new DatabaseHelper(objActivity);
        // The manifest copy into the local database is polled, for up to ten seconds, until
        // getTotalCount(1) reports the 4 seeded passengers.
        Device.waitFor(() -> objDatabaseHelper.getTotalCount(1) == 4);

        objActivity.findViewById(R.id.btn_check_out).performClick();
        Intent objNext = shadowOf(objActivity).getNextStartedActivity();
        assertEquals(PassengerCheckInOutActivity.class.getName(), objNext.getComponent().getClassName());
        // Check-out passes flag false and id 1 to the passenger screen.
        assertEquals(false, objNext.getBooleanExtra("flag", true));
        assertEquals(1, objNext.getIntExtra("id", 0));
        objActivity.findViewById(R.id.btn_manifest).performClick();
        assertEquals(PassengerManifestActivity.class.getName(), shadowOf(objActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachActionRefusesUntilAConductorWithATripIsPicked() throws Exception {
        // Before any conductor is picked, all three buttons give the same toast.
        for (int intButton : new int[]{R.id.btn_check_in, R.id.btn_check_out, R.id.btn_manifest}) {
            objActivity.findViewById(intButton).performClick();
            assertEquals("Please select conductor", toast());
        }
        choose(objActivity, R.id.txt_conductor_selector, "Joseph Mathew");
        assertEquals("Joseph Mathew has not assigned any trip.", text(objActivity, R.id.txt_conductor));
        // A conductor without a trip stores trip_id 0, not the -1 default, so the key is written
        // even in this case.
        assertEquals(0, objPreferences.getInt("trip_id", -1));
        for (int intButton : new int[]{R.id.btn_check_in, R.id.btn_check_out, R.id.btn_manifest}) {
            objActivity.findViewById(intButton).performClick();
            assertEquals("Joseph Mathew has not assigned any trip.", toast());
        }
        // No button press in either state opened another screen.
        assertNull(shadowOf(objActivity).getNextStartedActivity());
    }
}
