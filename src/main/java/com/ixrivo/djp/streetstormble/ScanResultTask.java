/*
 * Carries one scan result. Run on the UI thread, its runOnUiThread call executes the
 * DeviceFoundTask at once, so addDevice gets the device and RSSI on that thread.
 */
package com.ixrivo.djp.streetstormble;

import android.bluetooth.BluetoothDevice;

class ScanResultTask implements Runnable
{
    final ScanCallback callback;
    final BluetoothDevice device;
    final int rssi;

    ScanResultTask(ScanCallback paramScanCallback, BluetoothDevice paramBluetoothDevice, int paramInt)
    {
        this.callback = paramScanCallback;
        this.device = paramBluetoothDevice;
        this.rssi = paramInt;
    }

    @Override
    public void run(){
        this.callback.activity.runOnUiThread(new DeviceFoundTask(this));
    }

}
