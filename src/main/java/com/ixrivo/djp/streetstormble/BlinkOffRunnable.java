/*
 * Posted to the indicator view, this sets the home indicator image to its black drawable.
 */
package com.ixrivo.djp.streetstormble;

class BlinkOffRunnable implements Runnable {
    final BlinkTask timer;

    BlinkOffRunnable(BlinkTask blinkTask) {
        timer = blinkTask;
    }

    public void run() {
        Activity_Home.indicatorImage.setBackgroundResource(R.drawable.indicateblack);
    }
}
