/*
 * Tests the passenger manifest list: its four rows, the detail dialog a tap opens, check-in from
 * that dialog, and the periodic refresh. row finds a ticket's row by rebuilding each adapter view
 * and matching the text in txt_contact_passenger_manifest, and colour reads that row's info
 * background, which is how the tests see each booking's state. The location is set straight on the
 * activity, and the released player is read from the list adapter.
 */
package com.dorrito.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrito.dispatch.main.PassengerManifestActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

public class PassengerManifestActivityTest extends WithServer {
    private PassengerManifestActivity objActivity;
    private ListView listView;

    @Before
    public void openManifest() throws Exception {
        objActivity = startFromHub(PassengerManifestActivity.class, R.id.btn_manifest);
        listView = objActivity.findViewById(R.id.listview_passenger_manifest);
    }

    /** The row of a ticket, laid out as the list shows it */
    private View row(String strTicketId) {
        // Checks every position; getView with a null convertView inflates a new row, so its text
        // reflects the current data.
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            View objRow = listView.getAdapter().getView(i, null, listView);
            if (((TextView) objRow.findViewById(R.id.txt_contact_passenger_manifest)).getText().toString().equals(strTicketId)) {
                return objRow;
            }
        }
        // Fails the test by ticket id instead of returning null.
        throw new AssertionError(strTicketId + " is not listed");
    }

    private int colour(String strTicketId) {
        // The cast holds only while the row's background is a ColorDrawable.
        return ((ColorDrawable) row(strTicketId).findViewById(R.id.linear_layout_passenger_info).getBackground()).getColor();
    }

    private String dialogText(int intId) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(intId)).getText().toString();
    }

    @Test
    public void tapOnPassengerShowsDetailsAndChecksIn() throws Exception {
        assertEquals(4, listView.getAdapter().getCount());
        assertEquals(0xFFFAFAFA, colour("T1001"));
        row("T1001").performClick();
        assertEquals("Meera Nair", dialogText(R.id.txt_passenger_name_dialog));
        assertEquals("A1", dialogText(R.id.txt_seat_number_dialog));
        assertEquals("450.00 INR", dialogText(R.id.txt_ticket_price_dialog));
        assertEquals("Check In", dialogText(R.id.btn_call));

        // Play services never answers under Robolectric: give the location as GetCurrentLocation's callback would
        objActivity.dblLat = 12.9716;
        objActivity.dblLng = 77.5946;
        // Read from the adapter, where this screen keeps its player.
        MediaPlayer objWrongPlayer = ReflectionHelpers.getField(listView.getAdapter(), "objWrongPlayer");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_call).performClick();
        assertEquals("Passenger checked in", toast());
        // Check-in changes the row from 0xFFFAFAFA to 0xFF1AB21A without a refresh.
        assertEquals(0xFF1AB21A, colour("T1001"));
        Device.waitFor(() -> booking(0).optInt("checkIn") == 1);
        // once the sound has played, both players are made anew and the idle one is released
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(objWrongPlayer).getState());
    }

    @Test
    public void standingPassengerAndStaffSeat() throws Exception {
        row("T1003").performClick();
        // A ticket without a seat shows "Standing Passenger" in the seat field.
        assertEquals("Standing Passenger", dialogText(R.id.txt_seat_number_dialog));
        Dialog objStanding = ShadowDialog.getLatestDialog();
        objStanding.cancel();

        // T1004's row starts with its own colour; tapping it opens no new dialog, so the latest
        // stays the cancelled standing one, and "This is staff seat." shows among the screen's
        // texts.
        assertEquals(0xFF0071B2, colour("T1004"));
        row("T1004").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(objStanding, ShadowDialog.getLatestDialog());
        assertTrue(Device.texts(objActivity).contains("This is staff seat."));
    }

    @Test
    public void refreshesEvery30SecondsWithServerChanges() throws Exception {
        // Marks the server's second booking checked in and out, then moves the clock 30 seconds so
        // the refresh pulls it in and the row takes 0xFFDC291E.
        booking(1).put("checkIn", 1).put("checkOut", 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Device.waitFor(() -> colour("T1002") == 0xFFDC291E);
    }
}
