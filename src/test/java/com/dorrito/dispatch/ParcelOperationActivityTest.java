/*
 * Tests the parcel hub, where a conductor or a van is picked before the parcel screen or the
 * loading sheet opens. tap clicks a button and returns the intent it started, or null when the hub
 * refused; refusals are then read from the toast. The tests check the extras passed on ("isVan",
 * "id", "flag"), the status text under the selector, refusals without a pick or without a trip,
 * and that the selector and radio buttons still work when the list request fails.
 */
package com.dorrito.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorrito.dispatch.main.OffLoadingActivity;
import com.dorrito.dispatch.main.ParcelCheckInOutActivity;
import com.dorrito.dispatch.main.ParcelOperationActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ParcelOperationActivityTest extends WithServer {
    private ParcelOperationActivity objActivity;

    @Before
    public void openHub() throws Exception {
        // A fresh logged-in hub for each test; the last test replaces it with one built after the
        // server stops.
        objActivity = openLoggedIn(ParcelOperationActivity.class);
    }

    private Intent tap(int intButton) {
        objActivity.findViewById(intButton).performClick();
        // Null when the click only showed a message instead of starting a screen.
        return shadowOf(objActivity).getNextStartedActivity();
    }

    @Test
    public void conductorWithTripOrAnyVanOpensParcelScreen() throws Exception {
        choose(objActivity, R.id.txt_conductor_selector, "Ravi Kumar");
        assertEquals("Ravi Kumar - Trip : BLR-MYS-0700 - Bus : KA01AB1234", text(objActivity, R.id.txt_conductor));
        Intent objNext = tap(R.id.btn_check_in);
        assertEquals(ParcelCheckInOutActivity.class.getName(), objNext.getComponent().getClassName());
        // Conductor mode sends "conductor" as isVan and id 1 for Ravi Kumar.
        assertEquals("conductor", objNext.getStringExtra("isVan"));
        assertEquals(1, objNext.getIntExtra("id", 0));

        objActivity.findViewById(R.id.radio_button_van).performClick();
        // After switching to van mode the label asks for a van, and check-in is refused with the
        // same text until one is chosen.
        assertEquals("Please select van", text(objActivity, R.id.txt_conductor));
        assertNull(tap(R.id.btn_check_in));
        assertEquals("Please select van", toast());
        choose(objActivity, R.id.txt_conductor_selector, "Van Alpha");
        assertEquals("Van : Van Alpha", text(objActivity, R.id.txt_conductor));
        objNext = tap(R.id.btn_check_out);
        // The lookup default is true, so getting false proves the extra was present and set to
        // false for check-out.
        assertEquals(false, objNext.getBooleanExtra("flag", true));
        assertEquals("van", objNext.getStringExtra("isVan"));
        // Van mode sends "van" and id 21 for Van Alpha.
        assertEquals(21, objNext.getIntExtra("id", 0));

        assertEquals(OffLoadingActivity.class.getName(), tap(R.id.btn_loading_sheet).getComponent().getClassName());
    }

    @Test
    public void checkInAndOutRefuseWithoutAPickOrATrip() throws Exception {
        assertNull(tap(R.id.btn_check_in));
        assertEquals("Please select conductor", toast());
        choose(objActivity, R.id.txt_conductor_selector, "Joseph Mathew");
        // For a conductor without a trip the label and the refusal toast carry the same text.
        assertEquals("Joseph Mathew has not assigned any trip.", text(objActivity, R.id.txt_conductor));
        assertNull(tap(R.id.btn_check_out));
        assertEquals("Joseph Mathew has not assigned any trip.", toast());
    }

    @Test
    public void selectorAndRadioButtonsWorkWhenTheListDoesNotCome() throws Exception {
        // Stopping the server before the hub is built makes its list request fail; the rest checks
        // both radio buttons and that the selector dialog still opens with its title.
        objServer.stop();
        objActivity = Robolectric.buildActivity(ParcelOperationActivity.class).setup().get();
        waitForAnswer(objActivity);
        objActivity.findViewById(R.id.radio_button_van).performClick();
        objActivity.findViewById(R.id.radio_button_conductor).performClick();
        objActivity.findViewById(R.id.txt_conductor_selector).performClick();
        assertEquals("Select or Search Conductor", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
