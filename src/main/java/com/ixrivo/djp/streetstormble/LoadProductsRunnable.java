/*
 * Starts a new LoadDataTask for the listener's activity; a fresh task is needed on each run
 * because an AsyncTask instance executes only once.
 */
package com.ixrivo.djp.streetstormble;

class LoadProductsRunnable implements Runnable {

    final DfuProgressListener activity;

    LoadProductsRunnable(final DfuProgressListener activity) {
        super();
        this.activity = activity;
    }

    public void run() {
        new LoadDataTask(this.activity.activity).execute(new Integer[0]);
    }
}
