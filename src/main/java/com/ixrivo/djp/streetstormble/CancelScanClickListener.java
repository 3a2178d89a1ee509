/*
 * Handles the scan button: while a scan runs, a tap closes the device list activity; otherwise it
 * starts one through setScanning(true).
 */
package com.ixrivo.djp.streetstormble;

import android.view.View;

class CancelScanClickListener
        implements View.OnClickListener
{
    final DeviceListActivity activity;

    CancelScanClickListener(DeviceListActivity paramDeviceListActivity){
        this.activity = paramDeviceListActivity;
    }

    @Override
    public void onClick(View paramView){
        if (this.activity.scanning){
            this.activity.finish();
        }else{
            this.activity.setScanning(true);
        }
    }
}
