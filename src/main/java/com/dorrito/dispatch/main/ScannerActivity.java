/*
 * Hosts a ZXing scanner view whose camera runs only while this screen is in the foreground.
 */
package com.dorrito.dispatch.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dorrito.dispatch.R;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Reads a QR code with the camera and hands the first code read back as extra "data"
 */
public class ScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {
    private ZXingScannerView objScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        objScannerView = findViewById(R.id.scanner_view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The result handler is set before startCamera, so a code read at once still has a
        // receiver.
        objScannerView.setResultHandler(this);
        objScannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping in onPause releases the camera whenever the screen is hidden.
        objScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        Intent objIntent = new Intent();
        objIntent.putExtra("data", rawResult.getText());
        setResult(RESULT_OK, objIntent);
        // setResult comes before finish(), so the caller receives RESULT_OK together with the
        // scanned text.
        finish();
    }
}
