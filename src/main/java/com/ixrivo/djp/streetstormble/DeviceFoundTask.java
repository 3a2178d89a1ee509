/*
 * Runnable that passes one scan result, its device and signal strength, from a ScanResultTask to
 * the activity's addDevice.
 */
package com.ixrivo.djp.streetstormble;

class DeviceFoundTask implements Runnable
{
    final ScanResultTask task;

    DeviceFoundTask(ScanResultTask paramScanResultTask){
        this.task = paramScanResultTask;
    }

    @Override
    public void run(){
        this.task.callback.activity.addDevice(this.task.device, this.task.rssi);
    }
}
