/*
 * Reacts to each checkbox tap in the database selection dialog and keeps three things in step: the
 * activity's per-region flags, its running entry total and the dialog's name list. On every tap
 * the total is rebuilt from scratch over all regions, so it cannot drift from the flags. Two
 * region rows also act as switches: while the ST or FAKE row is checked, every selected region
 * counts its entries less its stCounts or fakeCounts. A check that would push the total past 9300
 * is undone, and a total of 0 clears the whole list.
 */
package com.ixrivo.djp.streetstormble;

import android.app.AlertDialog;
import android.content.DialogInterface;

class ChoiceClickListener implements DialogInterface.OnMultiChoiceClickListener {

    final DatabaseSelectDialogFragment dialog;

    ChoiceClickListener(final DatabaseSelectDialogFragment dialog) {
        super();
        this.dialog = dialog;
    }

    /**
     * b is the new checked state of row n, and n is a row index that also indexes selectedItems,
     * itemNames and the firmwareInfo count arrays.
     */
    public void onClick(final DialogInterface dialogInterface, final int n, final boolean b) {
        if (b) {

            // All three branches set the flag of row n itself; the ST and FAKE cases differ only
            // in reaching that index through firmwareInfo.
            if (n == Activity_Download_Dfu.firmwareInfo.getExcludeStIndex()) {
                this.dialog.activity.selectedItems[Activity_Download_Dfu.firmwareInfo.getExcludeStIndex()] = true;
            } else if (n == Activity_Download_Dfu.firmwareInfo.getExcludeFakeIndex()) {
                this.dialog.activity.selectedItems[Activity_Download_Dfu.firmwareInfo.getExcludeFakeIndex()] = true;
            } else {
                this.dialog.activity.selectedItems[n] = true;
            }

            // Both figures are rebuilt below; choiceCount ends as the share of row n alone, which
            // is what gets taken back if the limit is passed.
            this.dialog.activity.selectedCount = 0;
            this.dialog.activity.choiceCount = 0;

            // Sum the entries of all selected regions, less their ST and FAKE entries when those are excluded
            for (int i = 0; i < Activity_Download_Dfu.firmwareInfo.regionCount; ++i) {
                if (this.dialog.activity.selectedItems[i]) {

                    // The exclusion flags are read on each pass but are the same for every region.
                    // Example: entryCounts[i]=100, stCounts[i]=10 and fakeCounts[i]=5 add 85 with
                    // both rows checked, 90 with only ST, 95 with only FAKE and 100 with neither.
                    if (this.dialog.activity.selectedItems[Activity_Download_Dfu.firmwareInfo.getExcludeStIndex()]) {
                        if (this.dialog.activity.selectedItems[Activity_Download_Dfu.firmwareInfo.getExcludeFakeIndex()]) {
                            if (i == n) {
                                this.dialog.activity.choiceCount = Activity_Download_Dfu.firmwareInfo.entryCounts[i] - Activity_Download_Dfu.firmwareInfo.stCounts[i] - Activity_Download_Dfu.firmwareInfo.fakeCounts[i];
                            }
                            this.dialog.activity.selectedCount += Activity_Download_Dfu.firmwareInfo.entryCounts[i] - Activity_Download_Dfu.firmwareInfo.stCounts[i] - Activity_Download_Dfu.firmwareInfo.fakeCounts[i];
                        } else {
                            if (i == n) {
                                this.dialog.activity.choiceCount = Activity_Download_Dfu.firmwareInfo.entryCounts[i] - Activity_Download_Dfu.firmwareInfo.stCounts[i];
                            }
                            this.dialog.activity.selectedCount += Activity_Download_Dfu.firmwareInfo.entryCounts[i] - Activity_Download_Dfu.firmwareInfo.stCounts[i];
                        }
                    } else if (this.dialog.activity.selectedItems[Activity_Download_Dfu.firmwareInfo.getExcludeFakeIndex()]) {
                        if (i == n) {
                            this.dialog.activity.choiceCount = Activity_Download_Dfu.firmwareInfo.entryCounts[i] - Activity_Download_Dfu.firmwareInfo.fakeCounts[i];
                        }
                        this.dialog.activity.selectedCount += Activity_Download_Dfu.firmwareInfo.entryCounts[i] - Activity_Download_Dfu.firmwareInfo.fakeCounts[i];
                    } else {
                        if (i == n) {
                            this.dialog.activity.choiceCount = Activity_Download_Dfu.firmwareInfo.entryCounts[i];
                        }
                        this.dialog.activity.selectedCount += Activity_Download_Dfu.firmwareInfo.entryCounts[i];
                    }

                }
            }

            // Example with neither exclusion checked: regions already worth 5000 and 4000 give
            // 9000, and checking one worth 500 makes 9500. The 500 is taken back, leaving 9000,
            // and row n is unchecked both on screen and in selectedItems.
            if (this.dialog.activity.selectedCount > 9300) {
                this.dialog.activity.selectedCount -= this.dialog.activity.choiceCount;
                ((AlertDialog) dialogInterface).getListView().setItemChecked(n, false);
                this.dialog.activity.selectedItems[n] = false;
            } else {
                // A total of 0, for example when the only checked rows add no entries, unchecks
                // every row and resets both counters.
                if (this.dialog.activity.selectedCount == 0) {
                    for (int j = 0; j < Activity_Download_Dfu.firmwareInfo.regionCount; ++j) {
                        ((AlertDialog) dialogInterface).getListView().setItemChecked(j, false);
                        this.dialog.activity.selectedItems[j] = false;
                    }
                    this.dialog.activity.selectedCount = 0;
                    this.dialog.activity.choiceCount = 0;
                } else {
                    this.dialog.activity.selectedItems[n] = true;
                }
            }

            // The name is recorded whether or not the check survived, which lets a later uncheck
            // of the same row pass the contains test below.
            this.dialog.selectedItems.add(this.dialog.activity.itemNames[n]);
        } else {
            // Unchecks of rows whose name is not in the list leave all state as it is.
            if (this.dialog.selectedItems.contains(this.dialog.activity.itemNames[n])) {

                if (n == Activity_Download_Dfu.firmwareInfo.getExcludeStIndex()) {
                    this.dialog.activity.selectedItems[Activity_Download_Dfu.firmwareInfo.getExcludeStIndex()] = false;
                } else if (n == Activity_Download_Dfu.firmwareInfo.getExcludeFakeIndex()) {
                    this.dialog.activity.selectedItems[Activity_Download_Dfu.firmwareInfo.getExcludeFakeIndex()] = false;
                } else {
                    this.dialog.activity.selectedItems[n] = false;
                }

                this.dialog.activity.selectedCount = 0;
                this.dialog.activity.choiceCount = 0;

                // Same rebuild as on check; after an ST or FAKE row is cleared, the remaining
                // regions no longer have their stCounts or fakeCounts subtracted.
                for (int k = 0; k < Activity_Download_Dfu.firmwareInfo.regionCount; ++k) {
                    if (this.dialog.activity.selectedItems[k]) {

                        if (this.dialog.activity.selectedItems[Activity_Download_Dfu.firmwareInfo.getExcludeStIndex()]) {
                            if (this.dialog.activity.selectedItems[Activity_Download_Dfu.firmwareInfo.getExcludeFakeIndex()]) {
                                if (k == n) {
                                    this.dialog.activity.choiceCount = Activity_Download_Dfu.firmwareInfo.entryCounts[k] - Activity_Download_Dfu.firmwareInfo.stCounts[k] - Activity_Download_Dfu.firmwareInfo.fakeCounts[k];
                                }
                                this.dialog.activity.selectedCount += Activity_Download_Dfu.firmwareInfo.entryCounts[k] - Activity_Download_Dfu.firmwareInfo.stCounts[k] - Activity_Download_Dfu.firmwareInfo.fakeCounts[k];
                            } else {
                                if (k == n) {
                                    this.dialog.activity.choiceCount = Activity_Download_Dfu.firmwareInfo.entryCounts[k] - Activity_Download_Dfu.firmwareInfo.stCounts[k];
                                }
                                this.dialog.activity.selectedCount += Activity_Download_Dfu.firmwareInfo.entryCounts[k] - Activity_Download_Dfu.firmwareInfo.stCounts[k];
                            }
                        } else if (this.dialog.activity.selectedItems[Activity_Download_Dfu.firmwareInfo.getExcludeFakeIndex()]) {
                            if (k == n) {
                                this.dialog.activity.choiceCount = Activity_Download_Dfu.firmwareInfo.entryCounts[k] - Activity_Download_Dfu.firmwareInfo.fakeCounts[k];
                            }
                            this.dialog.activity.selectedCount += Activity_Download_Dfu.firmwareInfo.entryCounts[k] - Activity_Download_Dfu.firmwareInfo.fakeCounts[k];
                        } else {
                            if (k == n) {
                                this.dialog.activity.choiceCount = Activity_Download_Dfu.firmwareInfo.entryCounts[k];
                            }
                            this.dialog.activity.selectedCount += Activity_Download_Dfu.firmwareInfo.entryCounts[k];
                        }

                    }
                }

                // Unchecking an exclusion row can push the rebuilt total above 9300, and removing
                // the last region can drop it to 0. In either case the whole selection is cleared
                // rather than partly rolled back.
                if (this.dialog.activity.selectedCount > 9300 || this.dialog.activity.selectedCount == 0) {
                    for (int l = 0; l < Activity_Download_Dfu.firmwareInfo.regionCount; ++l) {
                        ((AlertDialog) dialogInterface).getListView().setItemChecked(l, false);
                        this.dialog.activity.selectedItems[l] = false;
                    }
                    this.dialog.activity.selectedCount = 0;
                    this.dialog.activity.choiceCount = 0;
                }

                // indexOf finds the first recorded copy of the name, which the contains test
                // guarantees exists, so exactly one occurrence is removed.
                this.dialog.selectedItems.remove(this.dialog.selectedItems.indexOf(this.dialog.activity.itemNames[n]));
            }

        }

    }
}
