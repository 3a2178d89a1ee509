/*
 * Builds the multi-choice dialog that lists the activity's itemNames with no row pre-checked.
 * ChoiceClickListener handles each tap, and OkClickListener and CancelClickListener handle the two
 * buttons.
 */
package com.ixrivo.djp.streetstormble;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import java.util.ArrayList;

@SuppressLint({ "ValidFragment" })
public class DatabaseSelectDialogFragment extends android.support.v4.app.DialogFragment {

    final Activity_Download_Dfu activity;
    String[] colors;
    // Names of the rows checked while this dialog is shown, added and removed by
    // ChoiceClickListener.
    ArrayList selectedItems;

    public DatabaseSelectDialogFragment(final Activity_Download_Dfu activity) {
        super();
        this.colors = new String[] { "Red", "Green", "Blue", "Purple" };
        this.activity = activity;
    }

    @Override
    public Dialog onCreateDialog(final Bundle bundle) {
        // A new list is made for each created dialog, so names from an earlier showing do not
        // carry over.
        this.selectedItems = new ArrayList();
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle("Select databse").setMultiChoiceItems(this.activity.itemNames, null, new ChoiceClickListener(this)).setPositiveButton("OK", new OkClickListener(this)).setNegativeButton("Cancel", new CancelClickListener(this));
        return builder.create();
    }
}
