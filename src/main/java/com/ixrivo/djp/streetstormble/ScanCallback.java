/*
 * Receives LE scan results, which may arrive off the main thread, and hands each device and RSSI
 * to the activity's UI thread as a ScanResultTask. The advertisement bytes are dropped.
 */
package com.ixrivo.djp.streetstormble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

class ScanCallback implements BluetoothAdapter.LeScanCallback
{
    final DeviceListActivity activity;

    ScanCallback(DeviceListActivity paramDeviceListActivity){
        this.activity = paramDeviceListActivity;
    }

    @Override
    public void onLeScan(BluetoothDevice paramBluetoothDevice, int paramInt, byte[] paramArrayOfByte){
        this.activity.runOnUiThread(new ScanResultTask(this, paramBluetoothDevice, paramInt));
    }

}
