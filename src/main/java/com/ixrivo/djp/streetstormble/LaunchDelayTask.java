/*
 * Runnable that opens MainActivity from Activity_Intro and then finishes the intro, so pressing
 * back from MainActivity does not return to it.
 */
package com.ixrivo.djp.streetstormble;

import android.content.Intent;

class LaunchDelayTask implements Runnable
{
    final Activity_Intro activity;

    LaunchDelayTask(Activity_Intro paramActivity_Intro){
        this.activity = paramActivity_Intro;
    }

    @Override
    public void run(){
        Intent localIntent = new Intent(this.activity, MainActivity.class);
        this.activity.startActivity(localIntent);
        this.activity.finish();
    }
}
