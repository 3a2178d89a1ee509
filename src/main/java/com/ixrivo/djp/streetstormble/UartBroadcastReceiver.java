/*
 * Turns broadcasts from the UART service into screen and connection changes for
 * Activity_Download_Real, matching the intent action against five fixed strings. Connect and
 * disconnect updates and received data go to runnables on the UI thread. Service discovery enables
 * TX notifications, and an unsupported device is disconnected. The static uartService and
 * progressDialog of Activity_Download_Real carry state between these handlers.
 */
package com.ixrivo.djp.streetstormble;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

class UartBroadcastReceiver extends BroadcastReceiver {

    final Activity_Download_Real activity;

    UartBroadcastReceiver(final Activity_Download_Real activity) {
        super();
        this.activity = activity;
    }

    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED")) {
            this.activity.runOnUiThread(new ConnectedRunnable(this));

            // This modal dialog stays up until ServiceDelayRunnable dismisses it, and Handler()
            // binds to the looper of the thread running onReceive.
            Activity_Download_Real.progressDialog = new ProgressDialog(activity);
            Activity_Download_Real.progressDialog.setMessage(activity.getString(R.string.Connecting));
            Activity_Download_Real.progressDialog.setCancelable(false);
            Activity_Download_Real.progressDialog.show();

            new Handler().postDelayed(new ServiceDelayRunnable(this), 5000L);
        }
        if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED")) {
            this.activity.runOnUiThread(new DisconnectedRunnable(this));
        }
        if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED")) {
            // Requested only once services are discovered, since notifications can only be enabled
            // on a characteristic that is already known.
            Activity_Download_Real.uartService.enableTxNotification();
        }
        if (action.equals("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE")) {
            this.activity.runOnUiThread(new SignalUpdater(this, intent.getByteArrayExtra("com.nordicsemi.nrfUART.EXTRA_DATA")));
        }
        if (action.equals("com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART")) {
            this.activity.logStatus("Device doesn't support UART. Disconnecting");
            Activity_Download_Real.uartService.disconnect();
        }
    }
}
