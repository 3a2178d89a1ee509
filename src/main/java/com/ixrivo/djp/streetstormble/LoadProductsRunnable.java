package com.ixrivo.djp.streetstormble;

class LoadProductsRunnable implements Runnable {

    final DfuHolder activity;

    LoadProductsRunnable(final DfuHolder activity) {
        super();
        this.activity = activity;
    }

    public void run() {
        new LoadDataTask(this.activity.activity).execute(new Integer[0]);
    }
}
