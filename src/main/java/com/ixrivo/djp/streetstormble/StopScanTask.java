/*
 * Runnable that ends a scan: it clears the activity's scanning flag, stops the LE scan with the
 * activity's scanCallback, and sets the button's label back to scan.
 */
package com.ixrivo.djp.streetstormble;

import android.widget.Button;

class StopScanTask implements Runnable
{
    final DeviceListActivity activity;
    final Button button;

    StopScanTask(DeviceListActivity paramDeviceListActivity, Button paramButton){
        this.activity = paramDeviceListActivity;
        this.button = paramButton;
    }

    @Override
    public void run(){
        this.activity.scanning = false;
        this.activity.bluetoothAdapter.stopLeScan(this.activity.scanCallback);
        this.button.setText(R.string.scan);
    }
}
