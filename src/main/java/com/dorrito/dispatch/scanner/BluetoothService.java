package com.dorrito.dispatch.scanner;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Keeps the link to the Bluetooth printer over an RFCOMM serial socket.
 * The Handler gets: 1 state change (arg1 the state), 4 device name, 6 connection lost.
 */
public class BluetoothService {
    // Serial port profile
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * These are the values that arg1 carries in message 1.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private final Handler mHandler;
    private int mState = STATE_NONE;

    public BluetoothService(Context context, Handler handler) {
        mHandler = handler;
    }

    public synchronized int getState() {
        return mState;
    }

    /**
     * Every change is posted as what 1, with arg1 the new state and arg2 -1. The post is made from
     * the calling thread, which for connect is the worker.
     */
    private synchronized void setState(int state) {
        mState = state;
        mHandler.obtainMessage(1, state, -1).sendToTarget();
    }

    /**
     * Connects on its own thread, then keeps reading until the link drops
     */
    public void connect(final BluetoothDevice device) {
        // Set on the caller's thread before the worker starts, so getState() reads CONNECTING at
        // once.
        setState(STATE_CONNECTING);
        new Thread("BluetoothService") {
            @Override
            public void run() {
                // The socket is closed however the link ends
                try (BluetoothSocket objSocket = device.createRfcommSocketToServiceRecord(SPP_UUID)) {
                    objSocket.connect();
                    // The device name is posted before the state change, so listeners get message
                    // 4 before CONNECTED.
                    Message objMessage = mHandler.obtainMessage(4);
                    Bundle objBundle = new Bundle();
                    objBundle.putString("device_name", device.getName());
                    objMessage.setData(objBundle);
                    mHandler.sendMessage(objMessage);
                    setState(STATE_CONNECTED);

                    InputStream objInputStream = objSocket.getInputStream();
                    byte[] arrBuffer = new byte[1024];
                    // read blocks. The loop ends only on end of stream or an IOException, which is
                    // how a dropped link shows.
                    while (objInputStream.read(arrBuffer) != -1) {
                        // the printer sends nothing the app needs
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // "Connection lost" is sent only after a link was up. A failed connect goes
                // straight to STATE_NONE.
                if (BluetoothService.this.getState() == STATE_CONNECTED) {
                    mHandler.obtainMessage(6).sendToTarget();
                }
                setState(STATE_NONE);
            }
        }.start();
    }
}
