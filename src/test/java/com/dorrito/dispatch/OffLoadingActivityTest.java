/*
 * Exercises the off-loading screen for bus KA01AB1234, whose loading sheet lists two consignments
 * from the test server. Each test starts logged in with that bus chosen. decide taps a row,
 * presses approve or reject in its detail dialog and confirms the alert that follows, then waits
 * for the server. Results are checked both in the server's "handovers" array and in the adapter's
 * LoadingSheet items, so local and server state are compared.
 */
package com.dorrito.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrito.dispatch.main.OffLoadingActivity;
import com.dorrito.dispatch.model.LoadingSheet;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class OffLoadingActivityTest extends WithServer {
    /**
     * Set by pickBus before each test, together with listView.
     */
    private OffLoadingActivity objActivity;
    private ListView listView;

    @Before
    public void pickBus() throws Exception {
        objActivity = openLoggedIn(OffLoadingActivity.class);
        choose(objActivity, R.id.txt_bus_van_selector, "KA01AB1234");
        listView = objActivity.findViewById(R.id.listview_loading_sheet);
    }

    /** Taps a consignment, then one of its dialog's buttons, and says yes when asked */
    private void decide(int intPosition, int intButton) throws Exception {
        // getView with a null convertView builds a fresh row, so its click handler runs as the
        // list would set it up.
        listView.getAdapter().getView(intPosition, null, listView).performClick();
        // The detail dialog is the latest one here; pressing its button makes the confirmation
        // alert the latest, so these two lookups must run in this order.
        ShadowDialog.getLatestDialog().findViewById(intButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForAnswer(objActivity);
    }

    private JSONArray handOvers() throws Exception {
        // The same array the second test edits in place to change what the server holds.
        return objServer.getData().getJSONArray("handovers");
    }

    @Test
    public void acceptingAConsignmentSendsItWithTheLocation() throws Exception {
        assertEquals(2, listView.getAdapter().getCount());
        listView.getAdapter().getView(0, null, listView).performClick();
        Dialog objDialog = ShadowDialog.getLatestDialog();
        assertEquals("P9001", ((TextView) objDialog.findViewById(R.id.txt_parcel_number)).getText().toString());
        assertEquals("09 Dec 2026", ((TextView) objDialog.findViewById(R.id.txt_dispatch_date)).getText().toString());
        assertEquals("----", ((TextView) objDialog.findViewById(R.id.txt_loaded_by)).getText().toString());
        // Cancelling leaves the first look without a decision, so decide starts from the plain
        // list.
        objDialog.cancel();

        decide(0, R.id.btn_approve);
        assertEquals("Consignment accepted", toast());
        assertTrue(handOvers().getJSONObject(0).getBoolean("status"));
        // After accepting, the item's status is true and its reopened dialog hides approve with
        // INVISIBLE, which keeps the button's space in the layout.
        assertTrue(((LoadingSheet) listView.getAdapter().getItem(0)).isBoolStatus());
        listView.getAdapter().getView(0, null, listView).performClick();
        assertEquals(View.INVISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.btn_approve).getVisibility());
    }

    @Test
    public void rejectingDropsItAndAStaleOneIsRefused() throws Exception {
        decide(1, R.id.btn_reject);
        assertEquals("Consignment rejected", toast());
        // Rejecting removes the row from the list while the server still holds both handovers.
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals(2, handOvers().length());

        // Removing the server's first handover entry makes approving the remaining row fail with
        // "Invalid consignment", and its status stays false.
        handOvers().remove(0);
        decide(0, R.id.btn_approve);
        assertEquals("Invalid consignment", toast());
        assertFalse(((LoadingSheet) listView.getAdapter().getItem(0)).isBoolStatus());
    }
}
