/*
 * Runnable posted by DfuProgressListener.g; it cancels notification 283 using the listener's
 * activity, the same work as NotificationCancelDelayTask.
 */
package com.ixrivo.djp.streetstormble;

import android.app.NotificationManager;

class NotificationCancelTask implements Runnable
{
    final DfuProgressListener listener;

    NotificationCancelTask(DfuProgressListener dfuProgressListener){
        this.listener = dfuProgressListener;
    }

    @Override
    public void run(){
        ((NotificationManager)listener.activity.getSystemService("notification")).cancel(283);
    }
}
