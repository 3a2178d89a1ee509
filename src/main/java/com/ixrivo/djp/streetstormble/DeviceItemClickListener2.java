/*
 * Handles a tap in the device list of Activity_Download_Real by looking up the DeviceListItem at
 * the tapped position in the static listAdapter and calling its select method.
 */
package com.ixrivo.djp.streetstormble;

import android.view.View;
import android.widget.AdapterView;

class DeviceItemClickListener2 implements AdapterView.OnItemClickListener {

    final Activity_Download_Real activity;

    DeviceItemClickListener2(final Activity_Download_Real activity) {
        super();
        this.activity = activity;
    }

    public void onItemClick(final AdapterView adapterView, final View view, final int n, final long n2) {
        // The cast holds only while listAdapter stores DeviceListItem objects; anything else
        // throws ClassCastException.
        final DeviceListItem deviceListItem = (DeviceListItem) Activity_Download_Real.listAdapter.getItem(n);
        deviceListItem.select();
        switch (n) {
        }
    }
}
