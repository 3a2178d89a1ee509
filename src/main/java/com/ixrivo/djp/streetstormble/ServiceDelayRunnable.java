/*
 * Posted 5 seconds after a GATT connect, it closes the connecting progress dialog and starts a
 * ServerInfoTask for the receiver's activity.
 */
package com.ixrivo.djp.streetstormble;

class ServiceDelayRunnable implements Runnable {

    final UartBroadcastReceiver receiver;

    ServiceDelayRunnable(final UartBroadcastReceiver receiver) {
        super();
        this.receiver = receiver;
    }

    public void run() {
        Activity_Download_Real.progressDialog.dismiss();
        new ServerInfoTask(this.receiver.activity).execute(new Integer[0]);
    }
}
