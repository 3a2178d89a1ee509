/*
 * Sets up the app's top level as a TabHost with three tabs, each hosting an activity: Home runs
 * Activity_Home, Dongle runs Activity_Download and Standard runs Activity_Info. The first tab is
 * selected at start. The custom title is requested before setContentView and its layout is applied
 * after it, the order the window requires.
 */
package com.ixrivo.djp.streetstormble;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TabHost;

public class MainActivity extends TabActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_main);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
        TabHost tabHost = getTabHost();
        // Tab for Home
        TabHost.TabSpec homeSpec = tabHost.newTabSpec("Tab01");
        homeSpec.setIndicator(getString(R.string.Home), getResources().getDrawable(R.drawable.ic_action_settings_));
        Intent homeIntent = new Intent(this, Activity_Home.class);
        // Setting an Intent as content makes the TabHost start that activity inside the tab when
        // the tab is shown.
        homeSpec.setContent(homeIntent);

        // Tab for Dongle
        TabHost.TabSpec dongleSpec = tabHost.newTabSpec("Tab02");
        dongleSpec.setIndicator("Dongle", getResources().getDrawable(R.drawable.ic_action_storage_));
        Intent dongleIntent = new Intent(this, Activity_Download.class);
        dongleSpec.setContent(dongleIntent);

        // Tab for Standard Dongle
        TabHost.TabSpec standardSpec = tabHost.newTabSpec("Tab03");
        standardSpec.setIndicator("Standard", getResources().getDrawable(R.drawable.ic_action_storage_));
        Intent standardIntent = new Intent(this, Activity_Info.class);
        standardSpec.setContent(standardIntent);

        // Adding all TabSpec to TabHost
        tabHost.addTab(homeSpec);
        tabHost.addTab(dongleSpec);
        tabHost.addTab(standardSpec);
        tabHost.setCurrentTab(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_main, menu);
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
