/*
 * Exercises parcel check-in and check-out for Van Alpha. open goes through the parcel hub, picks
 * van mode and the van, taps check-in or check-out, and builds ParcelCheckInOutActivity from the
 * intent the hub started. search types a number, taps search and waits for the server; each test
 * then presses the action button and checks dialogs, toasts, view visibility and the server's
 * "parcels" array. Cases are a found parcel, an unreachable server, check-out before check-in, and
 * empty or unknown numbers.
 */
package com.dorrito.dispatch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.dorrito.dispatch.main.ParcelCheckInOutActivity;
import com.dorrito.dispatch.main.ParcelOperationActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

public class ParcelCheckInOutActivityTest extends WithServer {
    /**
     * Set by open, which each test must call first.
     */
    private ParcelCheckInOutActivity objActivity;

    /** Opens the parcel screen from the parcel hub, for Van Alpha */
    private void open(int intButton) throws Exception {
        ParcelOperationActivity objHub = openLoggedIn(ParcelOperationActivity.class);
        objHub.findViewById(R.id.radio_button_van).performClick();
        choose(objHub, R.id.txt_conductor_selector, "Van Alpha");
        objHub.findViewById(intButton).performClick();
        // Building from the hub's started intent passes on the extras the hub set, such as the
        // van's name shown in the header.
        objActivity = Robolectric.buildActivity(ParcelCheckInOutActivity.class, shadowOf(objHub).getNextStartedActivity()).setup().get();
    }

    private void search(String strParcel) throws Exception {
        ((EditText) objActivity.findViewById(R.id.edt_qr_code)).setText(strParcel);
        objActivity.findViewById(R.id.btn_search).performClick();
        waitForAnswer(objActivity);
    }

    private JSONObject parcel(int intIndex) throws Exception {
        return objServer.getData().getJSONArray("parcels").getJSONObject(intIndex);
    }

    @Test
    public void foundParcelShowsDetailsAndChecksIn() throws Exception {
        open(R.id.btn_check_in);
        assertEquals("Van : Van Alpha", text(objActivity, R.id.txt_conductor));
        search("P9001");
        assertEquals(View.VISIBLE, objActivity.findViewById(R.id.linear_layout_parcel_details).getVisibility());
        assertEquals("Lakshmi Traders", text(objActivity, R.id.txt_sender_name));
        assertEquals("Mysore", text(objActivity, R.id.txt_drop_location));
        // Read by field name before the click, so the test keeps hold of the player that is
        // released after the sound.
        MediaPlayer objWrongPlayer = ReflectionHelpers.getField(objActivity, "objWrongPlayer");
        objActivity.findViewById(R.id.btn_check_in_out).performClick();
        waitForAnswer(objActivity);
        assertEquals("Parcel item checked in", dialogMessage());
        assertEquals(1, parcel(0).getInt("checkIn"));
        // The action button is hidden once this parcel is checked in.
        assertEquals(View.GONE, objActivity.findViewById(R.id.btn_check_in_out).getVisibility());
        // once the sound has played, both players are made anew and the idle one is released
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(objWrongPlayer).getState());
    }

    @Test
    public void checkInThatCannotReachTheServerSaysSo() throws Exception {
        open(R.id.btn_check_in);
        search("P9001");
        // Stopping the server after search leaves the details loaded while the check-in request
        // cannot get through.
        objServer.stop();
        objActivity.findViewById(R.id.btn_check_in_out).performClick();
        waitForAnswer(objActivity);
        assertEquals("Something went wrong!\nPlease try again", toast());
    }

    @Test
    public void checkOutBeforeCheckInGivesServerMessage() throws Exception {
        open(R.id.btn_check_out);
        search("P9002");
        objActivity.findViewById(R.id.btn_check_in_out).performClick();
        waitForAnswer(objActivity);
        assertEquals("Parcel item is yet to check in", dialogMessage());
        // The server's second parcel keeps checkOut at 0 after the refusal.
        assertEquals(0, parcel(1).getInt("checkOut"));
    }

    @Test
    public void unknownNumberAndEmptyField() throws Exception {
        open(R.id.btn_check_in);
        TextInputLayout objInputLayout = objActivity.findViewById(R.id.input_layout_qr_code);
        // With the field empty, the search button sets "Invalid parcel number" and the keyboard's
        // done action sets "Enter valid parcel number", so the two paths give different messages.
        objActivity.findViewById(R.id.btn_search).performClick();
        assertEquals("Invalid parcel number", objInputLayout.getError().toString());
        ((EditText) objActivity.findViewById(R.id.edt_qr_code)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Enter valid parcel number", objInputLayout.getError().toString());

        search("P0000");
        // An unknown number is answered in a dialog and the details stay hidden.
        assertEquals("Invalid parcel number", dialogMessage());
        assertEquals(View.GONE, objActivity.findViewById(R.id.linear_layout_parcel_details).getVisibility());
    }
}
