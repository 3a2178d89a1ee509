/*
 * Handles the Cancel button of the database selection dialog by changing nothing, so regions
 * already written into the activity by each checkbox tap stay selected.
 */
package com.ixrivo.djp.streetstormble;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

    final DatabaseSelectDialogFragment dialog;

    CancelClickListener(final DatabaseSelectDialogFragment dialog) {
        super();
        this.dialog = dialog;
    }

    public void onClick(final DialogInterface dialogInterface, final int n) {
    }
}
