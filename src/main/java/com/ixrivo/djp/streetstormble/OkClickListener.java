/*
 * Handles the OK button by setting the activity's dialogShown flag; the checked regions were
 * already written by ChoiceClickListener on each tap.
 */
package com.ixrivo.djp.streetstormble;

import android.content.DialogInterface;

class OkClickListener implements DialogInterface.OnClickListener {

    final DatabaseSelectDialogFragment dialog;

    OkClickListener(final DatabaseSelectDialogFragment dialog) {
        super();
        this.dialog = dialog;
    }

    public void onClick(final DialogInterface dialogInterface, final int n) {
        this.dialog.activity.dialogShown = true;
    }
}
