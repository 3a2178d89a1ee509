/*
 * Runnable posted by DfuProgressListener's error callback; it cancels the notification with id 283
 * through the listener's activity.
 */
package com.ixrivo.djp.streetstormble;

import android.app.NotificationManager;

class  NotificationCancelDelayTask implements Runnable
{
    final DfuProgressListener listener;

    NotificationCancelDelayTask(DfuProgressListener dfuProgressListener){
        this.listener = dfuProgressListener;
    }

    @Override
    public void run(){
        ((NotificationManager)listener.activity.getSystemService("notification")).cancel(283);
    }
}
