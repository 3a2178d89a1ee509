package com.ixrivo.djp.streetstormble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.ixrivo.djp.streetstormble.host.HostSetup;
import com.ixrivo.djp.streetstormble.host.UartDongle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** UartService turns GATT events into the app's local broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class UartServiceTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private final List<Intent> received = new ArrayList<>();
    private UartService service;

    @Before
    public void listen() {
        // This switches Bluetooth LE and the adapter on before initialize() runs.
        service = HostSetup.start();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] { "ACTION_GATT_CONNECTED", "ACTION_GATT_DISCONNECTED",
                "ACTION_GATT_SERVICES_DISCOVERED", "ACTION_DATA_AVAILABLE", "DEVICE_DOES_NOT_SUPPORT_UART" }) {
            filter.addAction("com.nordicsemi.nrfUART." + action);
        }
        // LocalBroadcastManager hands sendBroadcast deliveries to the main looper, so received
        // fills only when that looper runs.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
    }

    private List<String> actions() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> actions = new ArrayList<>();
        for (Intent intent : received) {
            actions.add(intent.getAction().substring("com.nordicsemi.nrfUART.".length()));
        }
        received.clear();
        return actions;
    }

    private void connect(boolean withUart) {
        // The name has 13 characters, as UartDongle needs, and withUart chooses between serving
        // the UART service and serving only device information. Attaching comes first because the
        // shadow consults the interceptor when the GATT connection is made.
        new UartDongle("UARTDONGLE-01", "V1.0", new byte[] { 1, 2, 3 }, withUart)
                .attach(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS));
        assertTrue(service.initialize());
        assertTrue(service.connect(ADDRESS));
        assertEquals(List.of("ACTION_GATT_CONNECTED", "ACTION_GATT_SERVICES_DISCOVERED"), actions());
    }

    @Test
    public void connectNotifyWriteAndDisconnect() {
        // A UartService that was never initialized returns false from connect.
        assertFalse(new UartService().connect(ADDRESS));
        connect(true);
        // This writes ENABLE_NOTIFICATION_VALUE to TX's client configuration descriptor, which the
        // next assertion reads back.
        service.enableTxNotification();
        assertTrue(shadowOf(service.bluetoothGatt).isConnected());
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, service.bluetoothGatt
                .getService(UartService.UART_SERVICE_UUID).getCharacteristic(UartService.TX_CHARACTERISTIC_UUID)
                .getDescriptor(UartService.CLIENT_CONFIG_UUID).getValue());
        // This builds a command frame for the dongle. Byte 0 has its top bit clear, and 0xa8
        // matches none of the dongle's cases. Bytes 3 to 18 are zero, so their XOR is 0 and the
        // check byte must be (0 << 4 & 0xf0) | 0x0a = 0x0a. The dongle accepts the frame and puts
        // 0xfa in byte 19.
        byte[] frame = new byte[20];
        frame[0] = 0x20;
        frame[2] = (byte) 0xa8;
        frame[19] = 0x0a;
        service.writeRxCharacteristic(frame);
        shadowOf(Looper.getMainLooper()).idle();
        // The extra is read before actions() clears received.
        byte[] reply = received.get(0).getByteArrayExtra(UartService.EXTRA_DATA);
        assertEquals(List.of("ACTION_DATA_AVAILABLE"), actions());
        // The dongle echoes the frame's first three bytes.
        assertArrayEquals(new byte[] { 0x20, 0, (byte) 0xa8 }, new byte[] { reply[0], reply[1], reply[2] });
        assertEquals((byte) 0xfa, reply[19]);
        service.disconnect();
        assertEquals(List.of("ACTION_GATT_DISCONNECTED"), actions());
        // close() drops the GATT object, leaving bluetoothGatt null.
        service.close();
        assertEquals(null, service.bluetoothGatt);
    }

    @Test
    public void aDeviceWithoutTheUartServiceIsReported() {
        connect(false);
        // Without the UART service, both calls fail and each broadcasts
        // DEVICE_DOES_NOT_SUPPORT_UART; no data broadcast follows.
        service.enableTxNotification();
        service.writeRxCharacteristic(new byte[20]);
        assertEquals(List.of("DEVICE_DOES_NOT_SUPPORT_UART", "DEVICE_DOES_NOT_SUPPORT_UART"), actions());
    }
}
