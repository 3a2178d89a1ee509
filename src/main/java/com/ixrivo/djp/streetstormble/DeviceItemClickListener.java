package com.ixrivo.djp.streetstormble;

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

        // The scan is stopped before the activity finishes.
        this.activity.bluetoothAdapter.stopLeScan(this.activity.scanCallback);
        Bundle localBundle = new Bundle();
        // The address goes under the BluetoothDevice.EXTRA_DEVICE key with result code -1,
        // RESULT_OK.
        localBundle.putString("android.bluetooth.device.extra.DEVICE", ((BluetoothDevice)this.activity.devices.get(paramInt)).getAddress());
        Intent localIntent = new Intent();
        localIntent.putExtras(localBundle);
        this.activity.setResult(-1, localIntent);
        this.activity.finish();
    }
}
