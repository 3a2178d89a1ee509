/*
 * Binds Activity_Download_Real to the UART service. On connection it takes the service from the
 * LocalBinder, stores it in the static uartService used by the receiver and runnables, and
 * finishes the activity if Bluetooth cannot be initialized. On loss it sets that field to null.
 */
package com.ixrivo.djp.streetstormble;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

class UartServiceConnection implements ServiceConnection {

    final Activity_Download_Real activity;

    UartServiceConnection(final Activity_Download_Real activity) {
        super();
        this.activity = activity;
    }

    public void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        Activity_Download_Real.uartService = ((LocalBinder) binder).getUartService();
        Log.d("IxriVo", "onServiceConnected mService= " + Activity_Download_Real.uartService);
        if (!Activity_Download_Real.uartService.initialize()) {
            Log.e("IxriVo", "Unable to initialize Bluetooth");
            this.activity.finish();
        }
    }

    public void onServiceDisconnected(final ComponentName componentName) {
        Activity_Download_Real.uartService = null;
    }
}
