package com.dorrito.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dorrito.dispatch.main.OffLoadingActivity;
import com.dorrito.dispatch.main.ParcelCheckInOutActivity;
import com.dorrito.dispatch.main.ParcelOperationActivity;

import org.junit.Before;
import org.junit.Test;

public class ParcelOperationActivityTest extends WithServer {
    private ParcelOperationActivity objActivity;

    @Before
    public void openHub() throws Exception {
        objActivity = openLoggedIn(ParcelOperationActivity.class);
    }

    private void pickFromList(String strName) throws Exception {
        choose(objActivity, R.id.txt_conductor_selector, strName);
    }

    private String conductorText() {
        return ((TextView) objActivity.findViewById(R.id.txt_conductor)).getText().toString();
    }

    private Intent tap(int intButton) {
        objActivity.findViewById(intButton).performClick();
        return shadowOf(objActivity).getNextStartedActivity();
    }

    @Test
    public void conductorWithTripOrAnyVanOpensParcelScreen() throws Exception {
        pickFromList("Ravi Kumar");
        assertEquals("Ravi Kumar - Trip : BLR-MYS-0700 - Bus : KA01AB1234", conductorText());
        Intent objNext = tap(R.id.btn_check_in);
        assertEquals(ParcelCheckInOutActivity.class.getName(), objNext.getComponent().getClassName());
        assertEquals("conductor", objNext.getStringExtra("isVan"));
        assertEquals(1, objNext.getIntExtra("id", 0));

        objActivity.findViewById(R.id.radio_button_van).performClick();
        assertEquals("Please select van", conductorText());
        assertNull(tap(R.id.btn_check_in));
        assertEquals("Please select van", toast());
        pickFromList("Van Alpha");
        assertEquals("Van : Van Alpha", conductorText());
        objNext = tap(R.id.btn_check_out);
        assertEquals(false, objNext.getBooleanExtra("flag", true));
        assertEquals("van", objNext.getStringExtra("isVan"));
        assertEquals(21, objNext.getIntExtra("id", 0));

        assertEquals(OffLoadingActivity.class.getName(), tap(R.id.btn_loading_sheet).getComponent().getClassName());
    }

    @Test
    public void checkInAndOutRefuseWithoutAPickOrATrip() throws Exception {
        assertNull(tap(R.id.btn_check_in));
        assertEquals("Please select conductor", toast());
        pickFromList("Joseph Mathew");
        assertEquals("Joseph Mathew has not assigned any trip.", conductorText());
        assertNull(tap(R.id.btn_check_out));
        assertEquals("Joseph Mathew has not assigned any trip.", toast());
    }
}
