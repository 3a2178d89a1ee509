/*
 * Parses the fetched database text into records, encodes them and XORs them with key bytes the
 * device sent earlier, then streams the result to the device in 20-byte packets on a background
 * thread. ServerInfoTask must already have filled databaseInfo and databaseVersion. The task
 * shares static state with Activity_Download_Real and SignalUpdater: responseStatus paces the
 * packets one at a time, and failureCount stops the loop and picks the final message.
 */
package com.ixrivo.djp.streetstormble;

import android.os.AsyncTask;

class FirmwareDownloadTask extends AsyncTask<Integer, Integer, Integer> {
    final Activity_Download_Real activity;
    byte[] payload;

    FirmwareDownloadTask(Activity_Download_Real activity) {
        this.activity = activity;
    }

    protected Integer downloadFirmware(Integer... params) {
        // With this false, SignalUpdater stops overwriting the name, version and key fields while
        // transfer replies come in.
        Activity_Download_Real.waitingForReply = false;

        byte[] encrypted;
        try {
            activity.databaseLines = activity.databaseInfo.split("\r\n");

            activity.dataItems = new FirmwareEntry[activity.databaseLines.length];
            // The first and last lines are skipped, so record i-1 comes from line i and the count
            // given to encodeRecords is length minus 2; five lines give three records.
            for (int i = 1; i < activity.databaseLines.length - 1; i++) {
                activity.databaseLines[i] = Activity_Download_Real.decodeString(activity.databaseLines[i]);
                activity.dataItems[i - 1] = new FirmwareEntry();
                activity.dataItems[i - 1].parse(activity.databaseLines[i]);
            }

            encrypted = Activity_Download_Real.xorWithKey(Activity_Download_Real.keyBytes, Activity_Download_Real.encodeRecords(activity.databaseLines.length - 2, activity.dataItems));
        } catch (Exception e) {
            e.printStackTrace();
            // A parse or encoding error sends nothing to the device, and onPostExecute shows the
            // failure message.
            Activity_Download_Real.failureCount++;
            return 0;
        }

        payload = encrypted;
        try {
            byte[] packet = new byte[20];

            Activity_Download_Real.sendCommand((byte)0xa8, -1, true);
            Activity_Download_Real.sendCommand((byte)0xa2, -1, true);
            Activity_Download_Real.sendCommand((byte)0xc6, -1, true);
            Activity_Download_Real.sendCommand((byte)0xc5, activity.databaseVersion, true);
            Activity_Download_Real.sendCommand((byte)0xc3, -1, true);
            Activity_Download_Real.sendCommand((byte)0xd4, payload.length, true);

            int packetNumber = 0;
            // Each packet carries 16 payload bytes. The loop ends early as soon as any reply has
            // raised failureCount.
            for (int offset = 0; offset < payload.length && Activity_Download_Real.failureCount == 0; offset += 16) {
                // Bytes 0–2 hold the packet number: bits 16–20 OR'd into 0xa0, then the middle
                // byte, then the low byte. Packet 300 (0x12c) gives 0xa0, 0x01, 0x2c.
                packet[0] = (byte)(0xa0 | (packetNumber >> 16 & 0x1f));
                packet[1] = (byte)(packetNumber >> 8 & 0xff);
                packet[2] = (byte)(packetNumber & 0xff);
                packetNumber++;

                byte checksum = 0;
                for (int i = 3; i < 19; i++) {
                    // Past the payload end, the last packet is padded with 0xac, and the padding
                    // is included in the checksum.
                    if (i - 3 + offset >= payload.length) {
                        packet[i] = (byte)0xac;
                    } else {
                        packet[i] = payload[i - 3 + offset];
                    }
                    checksum ^= packet[i];
                }
                // Only the low four bits of the XOR checksum are kept, placed in the high nibble
                // above 0x0a. A checksum of 0x3c gives 0xca.
                packet[19] = (byte)((checksum << 4 & 0xf0) | 0x0a);

                Activity_Download_Real.uartService.writeRxCharacteristic(packet);
                // wait until the device acknowledges the packet
                while(Activity_Download_Real.responseStatus != 1) {}
                // Clearing the flag makes the next packet wait for a reply of its own.
                Activity_Download_Real.responseStatus = 0;

                // This reports the share sent before the current packet, so 64 bytes give 0, 25,
                // 50 and 75; onPostExecute sets 100.
                int i1 = offset * 100 / payload.length;
                publishProgress(i1);
            }
            Activity_Download_Real.packetCount = 0;

            if (Activity_Download_Real.failureCount == 0) {
                // Reached only when no reply failed. The text update goes through runOnUiThread
                // because this code runs on the background thread.
                Activity_Download_Real.sendCommand((byte)0xd1, 0xc9d0, true);
                activity.runOnUiThread(() -> Activity_Download_Real.previousItemText.setText(activity.getString(R.string.version) + Activity_Download_Real.dongleIdentity[Activity_Download_Real.versionIndex] + activity.getString(R.string.Complete)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Activity_Download_Real.failureCount++;
            return 0;
        }
        return 0;
    }

    protected void onPreExecute() {
        Activity_Download_Real.progressBar.setProgress(0);
        Activity_Download_Real.progressBar.incrementProgressBy(0);
        Activity_Download_Real.currentItemText.setText("0 %");
        // Resetting here keeps failures from an earlier attempt from stopping this transfer or
        // deciding its message.
        Activity_Download_Real.failureCount = 0;
        Activity_Download_Real.acceptedCount = 0;
        Activity_Download_Real.packetCount = 0;
    }

    protected void onProgressUpdate(Integer... values) {
        Activity_Download_Real.progressBar.setProgress(values[0]);
        Activity_Download_Real.currentItemText.setText(values[0] + " %");
    }

    protected void onPostExecute(Integer result) {
        Activity_Download_Real.signalImage.setBackgroundResource(R.drawable.signalempty);
        Activity_Download_Real.phoneImage.setBackgroundResource(R.drawable.phonewhitelong);
        Activity_Download_Real.deviceImage.setBackgroundResource(R.drawable.devicewhitelong);

        // The outcome comes from failureCount, since doInBackground always returns 0.
        if (Activity_Download_Real.failureCount == 0) {
            Activity_Download_Real.progressBar.setProgress(100);
            Activity_Download_Real.currentItemText.setText("100 %");
            activity.statusText.setText(activity.getString(R.string.Download_complete));
        } else {
            activity.statusText.setText(activity.getString(R.string.Download_failed));
        }
        Activity_Download_Real.isDownloading = 0;
        Activity_Download_Real.downloadButton.setBackgroundResource(R.drawable.filedownload);
    }

    protected Integer doInBackground(Integer... params) {
        return downloadFirmware(params);
    }
}
