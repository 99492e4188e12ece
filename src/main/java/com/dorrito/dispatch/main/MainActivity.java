/*
 * Dashboard activity whose four handlers each react to a tapped view: three start another screen
 * on top of this one, and logout tears down the session. The handlers are public and take a View,
 * the signature a layout onClick attribute needs. Logout must clear the saved preferences and the
 * local booking table before starting login, so the next screen begins without the previous trip's
 * data.
 */
package com.dorrito.dispatch.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorrito.dispatch.R;
import com.dorrito.dispatch.database.DatabaseHelper;
import com.dorrito.dispatch.scanner.ScanDeviceActivity;

/**
 * Dashboard: opens passenger check in/out, parcel operation and the printer list
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    public void openPassengerCheckInOut(View view) {
        startActivity(new Intent(this, CheckInOutActivity.class));
    }

    public void openParcelOperation(View view) {
        startActivity(new Intent(this, ParcelOperationActivity.class));
    }

    public void openPrinterList(View view) {
        startActivity(new Intent(this, ScanDeviceActivity.class));
    }

    /**
     * Forgets the token, the trip and the local manifest, then returns to login
     */
    public void logout(View view) {
        // commit() writes synchronously and returns only after the preference file is saved,
        // unlike apply(); the five removed keys are the ones Constant reads for the trip text.
        getSharedPreferences("dispatch_preference", Context.MODE_PRIVATE).edit()
                .remove("api_token").remove("trip_id").remove("trip_code")
                .remove("bus_id").remove("bus_register_number").commit();
        // Empties the local passenger booking history table, so a later login starts with no
        // stored manifest rows.
        new DatabaseHelper(this).deleteAllRecords(DatabaseHelper.TABLE_PASSENGER_BOOKING_HISTORY);
        Intent objIntent = new Intent(this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK discards every activity in the task, so Back from the
        // login screen cannot return to this dashboard.
        objIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(objIntent);
        finish();
    }
}
