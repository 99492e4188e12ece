/*
 * Tests the Bluetooth printer picker and the dashboard's reconnect. Before each test the static
 * service is reset to null and one printer is bonded on the default adapter. One test taps the
 * paired printer, which should save its address under "bt_address", connect and finish; another
 * starts the dashboard with that address saved and then breaks the link; the last opens the
 * dashboard on a device without Bluetooth.
 */
package com.dorrito.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.ListView;

import com.dorrito.dispatch.main.MainActivity;
import com.dorrito.dispatch.scanner.ScanDeviceActivity;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

public class ScanDeviceActivityTest extends WithServer {

    @Before
    public void pairPrinter() {
        // The service is static, so without this reset a connection from one test would carry into
        // the next.
        ScanDeviceActivity.setmService(null);
        BluetoothDevice objPrinter = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(objPrinter).setName("BT Printer");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(objPrinter));
    }

    @Test
    public void tapOnPairedPrinterSavesAndConnects() throws Exception {
        ScanDeviceActivity objActivity = Robolectric.buildActivity(ScanDeviceActivity.class).setup().get();
        ListView listView = objActivity.findViewById(R.id.listview_devices);
        // Each item shows the name and the address on two lines.
        assertEquals("BT Printer\n00:11:22:33:44:55", listView.getAdapter().getItem(0));
        // Position 0 picks the printer; the view and id are not needed for this click.
        listView.performItemClick(null, 0, 0);
        // The connection is made off the test thread, so the test polls until the service appears.
        Device.waitFor(() -> ScanDeviceActivity.mService != null);
        // The service reports state 3 after this connect; the drop test below waits for 0.
        assertEquals(3, ScanDeviceActivity.mService.getState());
        assertEquals("Connected to BT Printer", toast());
        assertEquals("00:11:22:33:44:55", objPreferences.getString("bt_address", ""));
        assertTrue(objActivity.isFinishing());
    }

    @Test
    public void dashboardReconnectsToSavedPrinterAndSaysWhenLinkDrops() throws Exception {
        objPreferences.edit().putString("bt_address", "00:11:22:33:44:55").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        Device.waitFor(() -> ScanDeviceActivity.mService != null);
        assertEquals("Connected to BT Printer", toast());

        // the link drops: the service's read of the printer's socket fails
        for (Thread objThread : Thread.getAllStackTraces().keySet()) {
            if (objThread.getName().equals("BluetoothService")) {
                objThread.interrupt();
            }
        }
        // the service thread posts the toast's message before it sets its state back to none
        Device.waitFor(() -> "Device connection was lost".equals(toast())
                && ScanDeviceActivity.mService.getState() == 0);
    }

    @Test
    public void dashboardOpensOnADeviceWithoutBluetooth() {
        // Makes getDefaultAdapter return null, as the next line confirms; the dashboard must still
        // open and leave the service unset.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertNull(BluetoothAdapter.getDefaultAdapter());
        MainActivity objActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(objActivity.isFinishing());
        assertNull(ScanDeviceActivity.mService);
    }
}
