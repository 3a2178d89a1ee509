/*
 * Bound service that owns one GATT connection. initialize fetches the Bluetooth adapter, and
 * connect opens or reuses a connection to an address, passing a UartGattCallback built with this
 * service. Writes go to the UART service's RX characteristic, while enableTxNotification turns on
 * notifications from its TX characteristic. Results go out as local broadcasts, with the TX value
 * attached under EXTRA_DATA. Callers must call initialize before connect, and need a live
 * bluetoothGatt before writing or enabling notifications; unbinding closes the connection.
 */
package com.ixrivo.djp.streetstormble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.UUID;

public class UartService extends Service {
    final static String TAG = UartService.class.getSimpleName();

    /**
     * One callback instance is kept for the life of the service and passed to every connectGatt
     * call.
     */
    private final BluetoothGattCallback gattCallback = new UartGattCallback(this);

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private String bluetoothDeviceAddress;
    /**
     * Null until connect creates it, and null again after close.
     */
    BluetoothGatt bluetoothGatt;
    /**
     * Set to STATE_CONNECTING when a connect attempt starts, before any callback has confirmed that
     * the link is up.
     */
    int connectionState = BluetoothProfile.STATE_DISCONNECTED;

    /**
     * The Bluetooth base suffix -0000-1000-8000-00805f9b34fb marks these five as standard 16-bit
     * assigned numbers.
     */
    public final static UUID TX_POWER_SERVICE_UUID = UUID.fromString("00001804-0000-1000-8000-00805f9b34fb");
    public final static UUID TX_POWER_LEVEL_UUID = UUID.fromString("00002a07-0000-1000-8000-00805f9b34fb");
    public final static UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID FIRMWARE_REVISION_UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public static final UUID DEVICE_INFO_SERVICE_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public final static UUID UART_SERVICE_UUID = UUID.fromString("6e4000A1-b5a3-f393-e0a9-e50e24dcca9e");
    public final static UUID RX_CHARACTERISTIC_UUID = UUID.fromString("6e4000A2-b5a3-f393-e0a9-e50e24dcca9e");
    public final static UUID TX_CHARACTERISTIC_UUID = UUID.fromString("6e4000A3-b5a3-f393-e0a9-e50e24dcca9e");

    public static final String ACTION_DEVICE_DOES_NOT_SUPPORT_UART = "com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART";

    public static final String EXTRA_DATA = "com.nordicsemi.nrfUART.EXTRA_DATA";

    /**
     * A value is attached only for the TX characteristic; other characteristics broadcast the
     * action alone. LocalBroadcastManager keeps these broadcasts inside the app.
     */
    final void broadcastUpdate(String actionName, BluetoothGattCharacteristic characteristic) {
        Intent localIntent = new Intent(actionName);
        if (TX_CHARACTERISTIC_UUID.equals(characteristic.getUuid()))
            localIntent.putExtra(EXTRA_DATA, characteristic.getValue());
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }

    final void broadcastAction(String actionName){
        Intent localIntent = new Intent(actionName);
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }

    private void logError(String msg) {
        Log.e(TAG, msg);
    }

    public void writeRxCharacteristic(byte[] paramArrayOfByte) {
        // bluetoothGatt must be non-null, because getService is called on it before any check;
        // calling this before connect throws NullPointerException.
        BluetoothGattService localBluetoothGattService = this.bluetoothGatt.getService(UART_SERVICE_UUID);
        logError("mBluetoothGatt null" + this.bluetoothGatt);
        // A missing service or characteristic sends ACTION_DEVICE_DOES_NOT_SUPPORT_UART instead of
        // writing.
        if (localBluetoothGattService == null) {
            logError("Rx service not found!");
            broadcastAction(ACTION_DEVICE_DOES_NOT_SUPPORT_UART);
            return;
        }
        BluetoothGattCharacteristic localBluetoothGattCharacteristic = localBluetoothGattService.getCharacteristic(RX_CHARACTERISTIC_UUID);
        if (localBluetoothGattCharacteristic == null) {
            logError("Rx charateristic not found!");
            broadcastAction(ACTION_DEVICE_DOES_NOT_SUPPORT_UART);
            return;
        }
        localBluetoothGattCharacteristic.setValue(paramArrayOfByte);
        // writeCharacteristic only starts the write. False means it could not start, and the
        // outcome arrives later through the GATT callback.
        boolean bool = this.bluetoothGatt.writeCharacteristic(localBluetoothGattCharacteristic);
        Log.d(TAG, "write TXchar - status=" + bool);
    }

    private final IBinder mBinder = new LocalBinder(this);

    public boolean initialize()
    {
        boolean result = true;
        // The manager is looked up once and kept, but the adapter is fetched again on every call.
        if (this.bluetoothManager == null) {
            this.bluetoothManager = (BluetoothManager)getSystemService(BLUETOOTH_SERVICE);
            if (this.bluetoothManager == null)
            {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        this.bluetoothAdapter = this.bluetoothManager.getAdapter();
        // A device without Bluetooth gives a null adapter, and connect then refuses every address.
        if (this.bluetoothAdapter == null)
        {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            result = false;
        }
        return result;
    }

    public boolean connect(String paramString)
    {
        boolean bool = true;
        if ((this.bluetoothAdapter == null) || (paramString == null))
        {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            bool = false;
            return bool;
        }
        // Same address with a GATT object still held: reconnect it instead of opening a second
        // one.
        if ((this.bluetoothDeviceAddress != null) && (paramString.equals(this.bluetoothDeviceAddress)) && (this.bluetoothGatt != null))
        {
            Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
            if (this.bluetoothGatt.connect()) {
                this.connectionState = BluetoothProfile.STATE_CONNECTING;
                return bool;
            }
            bool = false;
            return bool;
        }
        // getRemoteDevice throws IllegalArgumentException for a malformed address rather than
        // returning null.
        BluetoothDevice localBluetoothDevice = this.bluetoothAdapter.getRemoteDevice(paramString);
        if (localBluetoothDevice == null)
        {
            Log.w(TAG, "Device not found.  Unable to connect.");
            bool = false;
            return bool;
        }
        // autoConnect false asks for a direct connection attempt rather than waiting for the
        // device to appear.
        this.bluetoothGatt = localBluetoothDevice.connectGatt(this, false, this.gattCallback);
        Log.d(TAG, "Trying to create a new connection.");
        this.bluetoothDeviceAddress = paramString;
        // True here only means the attempt started; the real state arrives through the callback.
        this.connectionState = BluetoothProfile.STATE_CONNECTING;
        return bool;
    }

    public void disconnect()
    {
        // disconnect keeps bluetoothGatt, so connecting to the same address can reuse it; close is
        // what releases it.
        if ((this.bluetoothAdapter != null) && (this.bluetoothGatt != null)){
            this.bluetoothGatt.disconnect();
            return;
        }
        Log.w(TAG, "BluetoothAdapter not initialized");
    }

    public void close()
    {
        if (this.bluetoothGatt != null)
        {
            Log.w(TAG, "mBluetoothGatt closed");
            // Clearing the address and nulling bluetoothGatt makes the next connect create a fresh
            // connection.
            this.bluetoothDeviceAddress = null;
            this.bluetoothGatt.close();
            this.bluetoothGatt = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return this.mBinder;
    }

    @Override
    public boolean onUnbind(Intent paramIntent)
    {
        // Once all clients unbind, the GATT connection is closed, and connect must build a new
        // one.
        close();
        return super.onUnbind(paramIntent);
    }

    public void enableTxNotification()
    {
        // Same precondition as writeRxCharacteristic: bluetoothGatt must exist, and a missing
        // service or characteristic sends the unsupported broadcast.
        BluetoothGattService localBluetoothGattService = this.bluetoothGatt.getService(UART_SERVICE_UUID);
        if (localBluetoothGattService == null)
        {
            logError("Rx service not found!");
            broadcastAction(ACTION_DEVICE_DOES_NOT_SUPPORT_UART);
            return;
        }
        BluetoothGattCharacteristic localBluetoothGattCharacteristic = localBluetoothGattService.getCharacteristic(TX_CHARACTERISTIC_UUID);
        if (localBluetoothGattCharacteristic == null)
        {
            logError("Tx charateristic not found!");
            broadcastAction(ACTION_DEVICE_DOES_NOT_SUPPORT_UART);
            return;
        }
        // Both steps are needed: setCharacteristicNotification enables local delivery, and writing
        // ENABLE_NOTIFICATION_VALUE to the client config descriptor tells the device to send. A
        // characteristic without that descriptor gives null here and throws.
        this.bluetoothGatt.setCharacteristicNotification(localBluetoothGattCharacteristic, true);
        BluetoothGattDescriptor localBluetoothGattDescriptor = localBluetoothGattCharacteristic.getDescriptor(CLIENT_CONFIG_UUID);
        localBluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        this.bluetoothGatt.writeDescriptor(localBluetoothGattDescriptor);
    }
}
