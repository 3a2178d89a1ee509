/*
 * Shows a splash layout with the action bar hidden. A Handler created on the main thread runs
 * LaunchDelayTask after 2000 ms.
 */
package com.ixrivo.djp.streetstormble;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

public class Activity_Intro extends AppCompatActivity
{

    @Override

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity__intro);
        // Needs a theme that has an action bar; getSupportActionBar returns null otherwise.
        getSupportActionBar().hide();
        new Handler().postDelayed(new LaunchDelayTask(this), 2000);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_activity__intro, menu);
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
