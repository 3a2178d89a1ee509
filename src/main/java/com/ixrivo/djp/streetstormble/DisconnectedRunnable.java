/*
 * Applied on the UI thread after a GATT disconnect broadcast: logs it, restores the connect label
 * on the shared button, marks the static state as disconnected and closes the shared UART service.
 */
package com.ixrivo.djp.streetstormble;

import android.util.Log;

import java.text.DateFormat;
import java.util.Date;

class DisconnectedRunnable implements Runnable {

    final UartBroadcastReceiver receiver;

    DisconnectedRunnable(final UartBroadcastReceiver receiver) {
        super();
        this.receiver = receiver;
    }

    public void run() {
        DateFormat.getTimeInstance().format(new Date());
        Log.d("IxriVo", "UART_DISCONNECT_MSG");
        Activity_Download_Real.connectButton.setText(this.receiver.activity.getString(R.string.connect));
        Activity_Download_Real.state = Activity_Download_Real.UART_PROFILE_DISCONNECTED;
        // Runs last, after the label and state already show disconnected.
        Activity_Download_Real.uartService.close();
    }
}
