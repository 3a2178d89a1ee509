/*
 * Dialog button handler that finishes the Activity_Download_Dfu screen whichever button it is
 * attached to, since n is not read.
 */
package com.ixrivo.djp.streetstormble;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

    final Activity_Download_Dfu activity;

    DismissClickListener(final Activity_Download_Dfu activity) {
        super();
        this.activity = activity;
    }

    public void onClick(final DialogInterface dialogInterface, final int n) {
        this.activity.finish();
    }
}
