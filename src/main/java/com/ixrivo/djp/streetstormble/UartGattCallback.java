/*
 * Reports GATT client events through UartService: a connect or disconnect first sets the service's
 * connectionState and then broadcasts the matching action, a connect also starts service
 * discovery, whose outcome comes back in onServicesDiscovered, and each characteristic
 * notification goes to broadcastUpdate as available data.
 */
package com.ixrivo.djp.streetstormble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

/**
 * Turns the GATT events of UartService's connection into the app's local broadcasts.
 */
class UartGattCallback extends BluetoothGattCallback
{
    final UartService service;

    UartGattCallback(UartService paramUartService){
        this.service = paramUartService;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
    {
        // Only the connected and disconnected states are handled; any other state leaves
        // connectionState as it was and broadcasts nothing.
        if (newState == BluetoothProfile.STATE_CONNECTED)
        {
            this.service.connectionState = BluetoothProfile.STATE_CONNECTED;
            this.service.broadcastAction("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED");
            // discoverServices only reports whether discovery started; the result arrives later
            // through onServicesDiscovered.
            Log.i(UartService.TAG, "Attempting to start service discovery:" + gatt.discoverServices());
        }
        else if (newState == BluetoothProfile.STATE_DISCONNECTED)
        {
            this.service.connectionState = BluetoothProfile.STATE_DISCONNECTED;
            this.service.broadcastAction("com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED");
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status)
    {
        if (status == BluetoothGatt.GATT_SUCCESS)
        {
            this.service.broadcastAction("com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED");
        }
        else
        {
            // A failed discovery is only logged, so listeners waiting for the discovered action
            // get no broadcast.
            Log.w(UartService.TAG, "onServicesDiscovered received: " + status);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
    {
        this.service.broadcastUpdate("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE", characteristic);
    }
}
