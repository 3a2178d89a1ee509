package com.ixrivo.djp.streetstormble.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.ixrivo.djp.streetstormble.UartService;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for the UART dongle, on Robolectric's Bluetooth shadows: it serves the UART service to
 * the app's BluetoothGatt (or only a device-information service, for a dongle without UART) and
 * answers each 20-byte frame written to RX with one 20-byte notification on TX. It keeps the
 * payload of the data frames it received.
 */
public class UartDongle implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
    final byte[] name;
    final byte[] version;
    final byte[] key = new byte[9];
    final boolean withUart;
    /** When set, every frame is refused. */
    public volatile boolean refuse;
    public volatile int databaseVersion;
    private final ByteArrayOutputStream payload = new ByteArrayOutputStream();
    private int payloadLength;

    /** name: 13 characters; keyHead: the key's first 3 bytes (its last 6 are the name's first 6). */
    public UartDongle(String name, String version, byte[] keyHead, boolean withUart) {
        this.name = name.getBytes(StandardCharsets.UTF_8);
        this.version = version.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(keyHead, 0, key, 0, 3);
        System.arraycopy(this.name, 0, key, 3, 6);
        this.withUart = withUart;
    }

    public void attach(BluetoothDevice device) {
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(new String(name, StandardCharsets.UTF_8));
        shadow.setGattConnectionInterceptor(this);
    }

    @Override
    public void onNewGattConnection(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service;
        BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(UartService.TX_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        if (withUart) {
            service = new BluetoothGattService(UartService.UART_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(UartService.RX_CHARACTERISTIC_UUID,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            tx.addDescriptor(new BluetoothGattDescriptor(UartService.CLIENT_CONFIG_UUID,
                    BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(tx);
            shadow.allowCharacteristicNotification(tx);
        } else {
            service = new BluetoothGattService(UartService.DEVICE_INFO_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        }
        shadow.addDiscoverableService(service);
        BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic written, int status) {
                app.onCharacteristicWrite(g, written, status);
                tx.setValue(answer(written.getValue()));
                // The reply notification reaches the app inside the same call as the write
                // confirmation, right after it; on Android the two callbacks come separately and
                // asynchronously, on a binder thread.
                app.onCharacteristicChanged(g, tx);
            }
        });
        String address = gatt.getDevice().getAddress();
        new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(address));
    }

    synchronized byte[] answer(byte[] frame) {
        byte[] reply = new byte[20];
        byte check = 0;
        for (int i = 3; i < 19; i++) {
            check ^= frame[i];
        }
        boolean accepted = !refuse && frame[19] == (byte) ((check << 4 & 0xf0) | 0x0a);
        System.arraycopy(frame, 0, reply, 0, 3);
        if ((frame[0] & 0x80) != 0) {
            reply[3] = (byte) (accepted ? 0xfa : 0);
            if (accepted) {
                payload.write(frame, 3, 16);
            }
            return reply;
        }
        int value = ByteBuffer.wrap(frame, 12, 4).getInt();
        switch (frame[2] & 0xff) {
            case 0xa2:
            case 0xd1:
                System.arraycopy(key, 0, reply, 3, 9);
                System.arraycopy(name, 0, reply, 6, 13);
                break;
            case 0xc6:
                Arrays.fill(reply, 6, 19, (byte) 0xff);
                System.arraycopy(version, 0, reply, 6, Math.min(13, version.length));
                break;
            case 0xc5:
                databaseVersion = value;
                break;
            case 0xd4:
                payloadLength = value;
                payload.reset();
                break;
            default:
                break;
        }
        reply[19] = (byte) (accepted ? 0xfa : 0);
        return reply;
    }

    /** The count and the 10-byte records that arrived, XORed back with the key from byte 4 on. */
    public synchronized byte[] records() {
        byte[] received = Arrays.copyOf(payload.toByteArray(), payloadLength);
        for (int i = 4; i < received.length; i++) {
            received[i] ^= key[(i - 4) % 9];
        }
        return received;
    }
}
