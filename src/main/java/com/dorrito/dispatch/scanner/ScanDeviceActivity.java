/*
 * Connection progress arrives as Handler messages from BluetoothService. A state change to
 * STATE_CONNECTED publishes that service through the static mService and closes the screen.
 * Message 4 shows the device name, and message 6 reports a lost link. Other screens reach the live
 * connection only through mService.
 */
package com.dorrito.dispatch.scanner;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.dorrito.dispatch.R;

import java.util.ArrayList;

/**
 * The printer picker: lists the paired devices; a tap saves the printer and connects to it
 */
public class ScanDeviceActivity extends AppCompatActivity {
    /**
     * This is set here only when a connection reaches STATE_CONNECTED, so a failed attempt keeps
     * whatever value it held before.
     */
    public static BluetoothService mService;
    /**
     * This is replaced on each tap, and the Handler publishes whichever service was created last.
     */
    private BluetoothService objConnectingService;
    private ArrayList<BluetoothDevice> arrobjDevices;

    public static void setmService(BluetoothService objService) {
        mService = objService;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_device);
        ListView listViewDevices = findViewById(R.id.listview_devices);
        arrobjDevices = new ArrayList<>();
        ArrayList<String> arrstrDevices = new ArrayList<>();
        BluetoothAdapter objBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter or with Bluetooth off, the list stays empty and the toast below shows.
        if (objBluetoothAdapter != null && objBluetoothAdapter.isEnabled()) {
            arrobjDevices.addAll(objBluetoothAdapter.getBondedDevices());
        }
        for (BluetoothDevice objDevice : arrobjDevices) {
            // Labels are built in the same order as arrobjDevices, so a tapped row's position
            // indexes its device.
            arrstrDevices.add(objDevice.getName() + "\n" + objDevice.getAddress());
        }
        if (arrobjDevices.isEmpty()) {
            Toast.makeText(this, "No paired devices found", Toast.LENGTH_SHORT).show();
        }
        listViewDevices.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, arrstrDevices));
        listViewDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BluetoothDevice objDevice = arrobjDevices.get(position);
                // The address is saved on the tap, before the connection result is known.
                getSharedPreferences("dispatch_preference", Context.MODE_PRIVATE).edit()
                        .putString("bt_address", objDevice.getAddress()).commit();
                objConnectingService = new BluetoothService(ScanDeviceActivity.this, objHandler);
                objConnectingService.connect(objDevice);
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private final Handler objHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // For message 1, arg1 carries the new state, and the connecting and none states are
            // ignored here.
            if (msg.what == 1 && msg.arg1 == BluetoothService.STATE_CONNECTED) {
                setmService(objConnectingService);
                finish();
            } else if (msg.what == 4) {
                // The application context is used, so a toast can still show after finish() has
                // closed this screen.
                Toast.makeText(getApplicationContext(), "Connected to " + msg.getData().getString("device_name"), Toast.LENGTH_SHORT).show();
            } else if (msg.what == 6) {
                Toast.makeText(getApplicationContext(), "Device connection was lost", Toast.LENGTH_SHORT).show();
            }
        }
    };
}
