/*
 * Tests the QR scanner hand-off from the passenger check-in screen. One test follows the scan
 * button to ScannerActivity, gives it a decoded result, and passes its result intent back to the
 * check-in screen, which should then check the passenger in. The other denies the camera
 * permission and expects a dialog about it instead of any started screen.
 */
package com.dorrito.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.dorrito.dispatch.main.PassengerCheckInOutActivity;
import com.dorrito.dispatch.main.ScannerActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class ScannerActivityTest extends WithServer {
    private PassengerCheckInOutActivity objAsking;

    @Before
    public void openCheckIn() throws Exception {
        objAsking = startFromHub(PassengerCheckInOutActivity.class, R.id.btn_check_in);
    }

    @Test
    public void codeReadIsHandedBackToTheAskingScreen() {
        objAsking.findViewById(R.id.btn_scan_qr_code).performClick();
        // Started for a result, so the code comes back through the asking screen's result
        // handling.
        ShadowActivity.IntentForResult objStarted = shadowOf(objAsking).getNextStartedActivityForResult();
        assertEquals(ScannerActivity.class.getName(), objStarted.intent.getComponent().getClassName());
        ScannerActivity objScanner = Robolectric.buildActivity(ScannerActivity.class, objStarted.intent).setup().get();

        // the camera gives no frames under Robolectric: hand the scanner view's callback a decoded code
        objScanner.handleResult(new Result("T1002", null, null, BarcodeFormat.QR_CODE));
        assertTrue(objScanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(objScanner).getResultCode());
        // receiveResult delivers the scanner's result to the asking screen the way returning from
        // it would.
        shadowOf(objAsking).receiveResult(objStarted.intent, Activity.RESULT_OK, shadowOf(objScanner).getResultIntent());
        assertEquals("Passenger checked in", toast());
    }

    @Test
    public void withoutCameraPermissionOffersSettings() {
        shadowOf(objAsking.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        objAsking.findViewById(R.id.btn_scan_qr_code).performClick();
        // With the permission denied no scanner is started.
        assertNull(shadowOf(objAsking).getNextStartedActivity());
        assertTrue(dialogMessage().startsWith("Scanning QR code required Camera permission."));
    }
}
