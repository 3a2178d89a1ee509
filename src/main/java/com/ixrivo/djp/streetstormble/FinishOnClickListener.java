/*
 * Dialog listener that finishes the owning download activity whichever button is pressed, because
 * which is ignored.
 */
package com.ixrivo.djp.streetstormble;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
    final Activity_Download_Real activity;

    FinishOnClickListener(Activity_Download_Real activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
