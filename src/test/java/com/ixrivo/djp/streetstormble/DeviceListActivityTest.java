/*
 * Drives DeviceListActivity under Robolectric with the shadow Bluetooth adapter, feeding scan
 * results through the adapter's single registered LE scan callback. The tests check that repeated
 * reports of one device keep one row showing the newest signal, that a tap returns the address and
 * stops the scan, that the scan ends after ten seconds and the button restarts it, and that the
 * list closes when cancelled or when Bluetooth is missing.
 */
package com.ixrivo.djp.streetstormble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrivo.djp.streetstormble.host.HostSetup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.time.Duration;

/** Scan for BLE devices and pick one. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private DeviceListActivity list;
    private Button button;

    @Before
    public void openList() {
        HostSetup.start();
        list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        button = list.findViewById(R.id.btn_cancel);
    }

    /**
     * The result is handed to the callback directly with an empty scan record; idling the main
     * looper then lets the updates the activity posts reach the list.
     */
    private void found(BluetoothDevice device, int rssi) {
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, rssi, new byte[0]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsEachDeviceOnceAndReturnsTheTappedAddress() {
        BluetoothDevice dongle = adapter.getRemoteDevice("00:11:22:33:44:55");
        BluetoothDevice bonded = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(dongle).setName("Dongle");
        shadowOf(bonded).setBondState(BluetoothDevice.BOND_BONDED);
        // The dongle is reported twice, at -70 and then -65, so two devices give two rows and the
        // dongle's row shows the later -65.
        found(dongle, -70);
        found(bonded, -50);
        found(dongle, -65);
        ListView devices = list.findViewById(R.id.new_devices);
        assertEquals(2, devices.getAdapter().getCount());
        assertEquals(View.GONE, list.findViewById(R.id.empty).getVisibility());
        View row = devices.getAdapter().getView(0, null, devices);
        assertEquals("Dongle", text(row, R.id.name));
        assertEquals("00:11:22:33:44:55", text(row, R.id.address));
        assertEquals("Rssi = -65", text(row, R.id.rssi));
        // Only a bonded device shows the paired label; the dongle was never bonded, so its label
        // is gone.
        assertEquals(View.GONE, row.findViewById(R.id.paired).getVisibility());
        View pairedRow = devices.getAdapter().getView(1, null, devices);
        assertEquals(View.VISIBLE, pairedRow.findViewById(R.id.paired).getVisibility());
        assertEquals(list.getString(R.string.paired), text(pairedRow, R.id.paired));

        // Tapping the first row returns the dongle's address under BluetoothDevice.EXTRA_DEVICE
        // with RESULT_OK, finishes the list and leaves no scan callback registered.
        devices.performItemClick(row, 0, 0);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals("00:11:22:33:44:55", shadowOf(list).getResultIntent().getStringExtra(BluetoothDevice.EXTRA_DEVICE));
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void scanStopsAfterTenSecondsAndTheButtonScansAgain() {
        assertEquals(list.getString(R.string.cancel), button.getText().toString());
        // Ten seconds of main-looper time run out the scan: the button turns from cancel to scan
        // and the callback is removed, and pressing it then scans again instead of closing the
        // list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(list.getString(R.string.scan), button.getText().toString());
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        button.performClick();
        assertFalse(list.isFinishing());
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
        assertEquals(list.getString(R.string.cancel), button.getText().toString());
    }

    @Test
    public void cancelWhileScanningClosesTheList() {
        // The scan is still running right after setup, so the same button acts as cancel and
        // closes the list.
        button.performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void withoutBluetoothTheListClosesAtOnce() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        // With Bluetooth unsupported the activity finishes during create; destroy is still run
        // after that early exit.
        DeviceListActivity none = Robolectric.buildActivity(DeviceListActivity.class).create().destroy().get();
        assertTrue(none.isFinishing());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
