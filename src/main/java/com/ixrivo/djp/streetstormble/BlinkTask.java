/*
 * Timer task that flips the shared static blinkState between 0 and 1 on each tick. Each tick posts
 * either BlinkOffRunnable or HomeIndicatorTask to the indicator view, so the image change happens
 * on the view's thread.
 */
package com.ixrivo.djp.streetstormble;

import java.util.TimerTask;

class BlinkTask extends TimerTask {
    final Activity_Home home;

    BlinkTask(Activity_Home home) {
        this.home = home;
    }

    public void run() {
        try {
            if (Activity_Home.blinkState == 0) {
                Activity_Home.blinkState = 1;
                Activity_Home.indicatorImage.post(new BlinkOffRunnable(this));
            } else {
                Activity_Home.blinkState = 0;
                Activity_Home.indicatorImage.post(new HomeIndicatorTask(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
