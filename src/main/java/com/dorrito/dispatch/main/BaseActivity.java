/*
 * On its first resume, tries to connect to a Bluetooth printer whose address is saved in
 * preferences, unless the service shared through ScanDeviceActivity is already connected.
 * connectToPrinter creates a BluetoothService that reports to mHandler. If Bluetooth is off it
 * asks the user to enable it, and onActivityResult continues once they agree; otherwise it goes
 * straight to connectBluetooth, which matches bonded devices against the saved address. When
 * mHandler learns the service is connected, it hands this service to ScanDeviceActivity so later
 * resumes can check its state.
 */
package com.dorrito.dispatch.main;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.dorrito.dispatch.scanner.BluetoothService;
import com.dorrito.dispatch.scanner.ScanDeviceActivity;

import java.util.ArrayList;
import java.util.Set;

public class BaseActivity extends AppCompatActivity {
    // Member fields
    private BluetoothService mService;
    /**
     * Request code sent with the enable-Bluetooth prompt and compared again in onActivityResult to
     * recognise that prompt's answer.
     */
    private int REQUEST_ENABLE_BT = 4567;
    private BluetoothAdapter objBluetoothAdapter;
    private SharedPreferences objSharedPreferences;
    /**
     * Counts handled resumes; onResume only attempts a connection while this is 0, so each
     * activity instance tries at most once.
     */
    private int intDenyCount= 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The service is created before the adapter check so mHandler has a source for its messages
     * whichever path follows.
     */
    private void connectToPrinter() {
        // Initialize the BluetoothService to perform bluetooth connections
        mService = new BluetoothService(this, mHandler);

        objSharedPreferences = this.getSharedPreferences("dispatch_preference", Context.MODE_PRIVATE);
        objBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth has no adapter, so there is no printer to connect
        if (objBluetoothAdapter == null) {
            return;
        }
        // With Bluetooth off, connecting waits for the user's answer in onActivityResult; if they
        // decline, nothing here tries again.
        if (!objBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } else {
            connectBluetooth();
        }
    }


    private void connectBluetooth(){
        ArrayList<BluetoothDevice> mDeviceList = new ArrayList<>();
        Set<BluetoothDevice> pairedDevices = objBluetoothAdapter.getBondedDevices();
        // Add bonded devices to the list
        if (pairedDevices != null) {
            mDeviceList.addAll(pairedDevices);
        }

        // Every bonded device whose address equals the saved "bt_address" is passed to connect; if
        // no device matches, no connection starts.
        for(int i =0; i<mDeviceList.size();i++){
            if(objSharedPreferences.getString("bt_address","").equals(mDeviceList.get(i).getAddress())){
                mService.connect(mDeviceList.get(i));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful answer to this activity's own enable request goes on to connect.
        if(requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK){
            connectBluetooth();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        System.out.println("Final App in Pause Mode");
    }

    @Override
    protected void onStop() {
        super.onStop();
        System.out.println("Final App in Stop Mode");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        System.out.println("Final App in Restart Mode");
    }

    @Override
    protected void onResume() {
        super.onResume();
        /**
         * Deny count is used so that onresume event must execute only for one time
         */
        if(intDenyCount == 0) {
            // No shared service yet, or a shared service in any state other than connected, both
            // lead to a new connection attempt.
            if (ScanDeviceActivity.mService == null) {
                System.out.println("Final App in Resume For Null");
                connectToPrinter();
            } else {
                if (ScanDeviceActivity.mService.getState() != BluetoothService.STATE_CONNECTED) {
                    System.out.println("Final App in Resume");
                    connectToPrinter();
                }
            }
            intDenyCount++;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        System.out.println("Final App in Start Mode");
    }

    // The Handler that gets information back from the BluetoothService
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // state change
                case 1:
                    Log.i("BaseClass", "MESSAGE_STATE_CHANGE: " + msg.arg1);
                    switch (msg.arg1) {
                        case BluetoothService.STATE_CONNECTED:
                            // The service is published only once it reports the connected state,
                            // so ScanDeviceActivity.mService is set only from a service that
                            // reached that state.
                            ScanDeviceActivity.setmService(mService);
                            break;
                    }
                    break;
                // device name
                case 4:
                    // save the connected device's name
                    String mConnectedDeviceName = msg.getData().getString("device_name");
                    Toast.makeText(getApplicationContext(), "Connected to " + mConnectedDeviceName, Toast.LENGTH_SHORT).show();
                    break;
                // connection lost
                case 6:
                    Toast.makeText(getApplicationContext(), "Device connection was lost", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
