/*
 * Removes the notification with id 283 through the system NotificationManager, taking its Context
 * from the activity held by the DfuProgressListener.
 */
package com.ixrivo.djp.streetstormble;

import android.app.NotificationManager;

class CancelNotificationRunnable implements Runnable {

    final DfuProgressListener activity;

    CancelNotificationRunnable(final DfuProgressListener activity) {
        super();
        this.activity = activity;
    }

    public void run() {
        ((NotificationManager)this.activity.activity.getSystemService("notification")).cancel(283);
    }
}
