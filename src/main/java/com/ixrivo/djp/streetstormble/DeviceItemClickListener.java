/*
 * Turns a tap on a device row into the activity's result. It stops the LE scan, returns the chosen
 * device's address under BluetoothDevice.EXTRA_DEVICE with RESULT_OK, and finishes the activity.
 */
package com.ixrivo.djp.streetstormble;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

class DeviceItemClickListener
        implements AdapterView.OnItemClickListener
{
    final DeviceListActivity activity;

    DeviceItemClickListener(DeviceListActivity paramDeviceListActivity)
    {
        this.activity = paramDeviceListActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
    {
        BluetoothDevice localBluetoothDevice = (BluetoothDevice)this.activity.devices.get(paramInt);

        // Finishing the activity does not stop the adapter's scan, so the scan is stopped here
        // first, with the same scanCallback the activity holds.
        this.activity.bluetoothAdapter.stopLeScan(this.activity.scanCallback);
        Bundle localBundle = new Bundle();
        localBundle.putString(BluetoothDevice.EXTRA_DEVICE, ((BluetoothDevice)this.activity.devices.get(paramInt)).getAddress());
        Intent localIntent = new Intent();
        localIntent.putExtras(localBundle);
        this.activity.setResult(Activity.RESULT_OK, localIntent);
        this.activity.finish();
    }
}
