/*
 * Handles a tap on a device list row by taking the DeviceListItem at the tapped position from the
 * static deviceAdapter and calling its select method.
 */
package com.ixrivo.djp.streetstormble;

import android.view.View;
import android.widget.AdapterView;

class DatabaseItemClickListener implements AdapterView.OnItemClickListener {

    final Activity_Download_Dfu activity;

    DatabaseItemClickListener(final Activity_Download_Dfu activity) {
        super();
        this.activity = activity;
    }

    public void onItemClick(final AdapterView adapterView, final View view, final int n, final long n2) {
        ((DeviceListItem)Activity_Download_Dfu.deviceAdapter.getItem(n)).select();
    }
}
