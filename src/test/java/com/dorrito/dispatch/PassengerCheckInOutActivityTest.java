/*
 * Covers passenger check-in on the screen opened from the hub for trip BLR-MYS-0700. A ticket can
 * come in by typing and tapping the button, or through the scanner broadcast; either should update
 * the counters and show "Passenger checked in". The typed path also waits until the local pending
 * row is gone and the server booking reads 1. The last test checks a ticket in on the server
 * directly and expects the screen's 30-second refresh to show it.
 */
package com.dorrito.dispatch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.EditText;

import com.dorrito.dispatch.database.DatabaseHelper;
import com.dorrito.dispatch.interfaces.CallApi;
import com.dorrito.dispatch.main.PassengerCheckInOutActivity;
import com.dorrito.dispatch.util.RetrofitClient;

import java.time.Duration;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

public class PassengerCheckInOutActivityTest extends WithServer {
    private PassengerCheckInOutActivity objActivity;

    @Before
    public void openCheckIn() throws Exception {
        objActivity = startFromHub(PassengerCheckInOutActivity.class, R.id.btn_check_in);
    }

    @Test
    public void typedTicketChecksInLocallyAndOnServer() throws Exception {
        assertEquals("Trip : BLR-MYS-0700", text(objActivity, R.id.txt_conductor));
        // Starting counters for the trip before any check-in: capacity 40, 36 available, 0 done.
        assertEquals("40", text(objActivity, R.id.txt_bus_capacity));
        assertEquals("36", text(objActivity, R.id.txt_available_seats));
        assertEquals("0", text(objActivity, R.id.txt_action_performed));
        // Read by field name before the check-in, so the test keeps hold of the player that is
        // released later.
        MediaPlayer objWrongPlayer = ReflectionHelpers.getField(objActivity, "objWrongPlayer");
        ((EditText) objActivity.findViewById(R.id.edt_qr_code)).setText("T1001");
        objActivity.findViewById(R.id.btn_check_in_out).performClick();
        assertEquals("Passenger checked in", dialogMessage());
        assertEquals("1", text(objActivity, R.id.txt_action_performed));
        // After one check-in the counters read 1 done and 3 not done, four in all.
        assertEquals("3", text(objActivity, R.id.txt_action_not_performed));
        // The field is cleared for the next ticket.
        assertEquals("", text(objActivity, R.id.edt_qr_code));
        // The pending row goes only after the upload, so waiting for it first keeps the server
        // check below from racing the upload.
        Device.waitFor(() -> new DatabaseHelper(objActivity).getLocallyUpdatedTicket().length() == 0);
        assertEquals(1, booking(0).getInt("checkIn"));
        // once the sound has played, both players are made anew and the idle one is released
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(objWrongPlayer).getState());
    }

    @Test
    public void emptyFieldAsksForValidTicket() {
        objActivity.findViewById(R.id.btn_check_in_out).performClick();
        assertEquals("Enter valid ticket number", ((EditText) objActivity.findViewById(R.id.edt_qr_code)).getError().toString());
    }

    @Test
    public void scannerGunBroadcastChecksIn() throws Exception {
        // The action and "stype" extra are what the screen's receiver reads; idle then delivers
        // the broadcast on the main looper.
        objActivity.sendBroadcast(new Intent("com.qs.QS_SCANNER_STYPE").putExtra("stype", "T1003"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Passenger checked in", toast());
        assertEquals("1", text(objActivity, R.id.txt_action_performed));
    }

    @Test
    public void checkInsMadeOnTheServerComeInEvery30Seconds() throws Exception {
        // Uses the app's own Retrofit client and saved token, so the check-in reaches the test
        // server without the screen knowing; execute runs it synchronously.
        RequestBody objBody = RequestBody.create(MediaType.parse("application/json"), "{\"tripId\":101,\"ticketId\":\"T1002\"}");
        RetrofitClient.getClient().create(CallApi.class).checkInPassenger(objPreferences.getString("api_token", ""), objBody).execute();
        // Moves the main looper clock 30 seconds so the periodic refresh fires; waitFor then gives
        // the refresh's reply time to arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Device.waitFor(() -> text(objActivity, R.id.txt_action_performed).equals("1"));
        assertEquals("3", text(objActivity, R.id.txt_action_not_performed));
    }
}
