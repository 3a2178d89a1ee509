/*
 * Runnable that switches Activity_Home's shared indicator image to the white indicator drawable
 * when run.
 */
package com.ixrivo.djp.streetstormble;

class HomeIndicatorTask implements Runnable
{
    final BlinkTask controller;

    HomeIndicatorTask(BlinkTask paramBlinkTask){
        this.controller = paramBlinkTask;
    }

    @Override
    public void run(){
        Activity_Home.indicatorImage.setBackgroundResource(R.drawable.indicatewhite);
    }
}
