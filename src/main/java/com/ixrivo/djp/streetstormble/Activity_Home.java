/*
 * Shows the home tab with an indicator image that starts white. A Timer runs BlinkTask every 500
 * ms after a 1.5 second delay. blinkState is reset to 0 on each creation, and onDestroy cancels
 * the timer so the task stops.
 */
package com.ixrivo.djp.streetstormble;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

public class Activity_Home extends AppCompatActivity
{
    /**
     * Static, so it always refers to the view of the most recently created instance.
     */
    static ImageView indicatorImage;
    static int blinkState = 0;
    Timer blinkTimer = new Timer();
    TimerTask blinkTask = new BlinkTask(this);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity__home);
        blinkState = 0;
        indicatorImage = (ImageView)findViewById(R.id.imageIndicate);
        indicatorImage.setBackgroundResource(R.drawable.indicatewhite);
        // Timer calls the task on its own background thread, not on the UI thread.
        blinkTimer.schedule(blinkTask, 1500, 500);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        blinkTimer.cancel();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_activity__home, menu);
        // Returning false keeps the inflated menu from being shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings)
        {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
