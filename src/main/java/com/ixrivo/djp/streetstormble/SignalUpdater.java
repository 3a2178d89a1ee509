/*
 * Handles one reply packet from the device for a UartBroadcastReceiver. It releases
 * FirmwareDownloadTask's per-packet wait. During the first ten replies while waitingForReply is
 * true, it stores the device's name, version text and key bytes in Activity_Download_Real's static
 * fields. Each reply is then counted as accepted or failed and advances packetCount, which drives
 * a 32-step animation on the signal, phone and device images. It sets view backgrounds and text
 * directly, which Android permits only on the UI thread.
 */
package com.ixrivo.djp.streetstormble;

import android.util.Log;

class SignalUpdater implements Runnable {
    final UartBroadcastReceiver holder;
    final byte[] packet;

    SignalUpdater(UartBroadcastReceiver holder, byte[] packet) {
        this.holder = holder;
        this.packet = packet;
    }

    public void run() {
        try {
            // This is set before any parsing, so the sending loop is released even if the rest
            // throws.
            Activity_Download_Real.responseStatus = 1;

            if (Activity_Download_Real.waitingForReply && Activity_Download_Real.packetCount < 10) {
                // Byte 2 selects the content: 0xa2 or 0xd1 carries the name and key, 0xc6 carries
                // the version, and any other value stores nothing.
                if ((packet[2] & 0xff) != 0xa2 && (packet[2] & 0xff) != 0xd1) {
                    if ((packet[2] & 0xff) == 0xc6) {
                        for (int itemIndex = 4; itemIndex < 20; itemIndex++) {
                            // Bytes 4–19 that are 0xff become spaces before the 13-byte version
                            // text is taken from bytes 6–18.
                            if ((packet[itemIndex] & 0xff) == 0xff) {
                                packet[itemIndex] = 0x20;
                            }
                        }
                        Activity_Download_Real.dongleIdentity[Activity_Download_Real.versionIndex] = new String(packet, 6, 13, "UTF-8");
                    }
                } else {
                    // The name uses the same 13-byte window as the version but without the 0xff
                    // replacement.
                    Activity_Download_Real.dongleIdentity[Activity_Download_Real.nameIndex] = new String(packet, 6, 13, "UTF-8");
                    // The key is keyLength bytes copied from byte 3 onward. A read past the array
                    // end is caught below and counted as a failure.
                    for (int keyIndex = 0; keyIndex < Activity_Download_Real.keyLength; keyIndex++) {
                        Activity_Download_Real.keyBytes[keyIndex] = (byte)(packet[keyIndex + 3] & 0xff);
                    }
                }
            }

            // The top bit of byte 0 picks where the status sits: clear means byte 19, set means
            // byte 3. Only 0xfa counts as accepted; for example, a byte 0 of 0x25 is checked at
            // byte 19.
            int statusHigh = packet[0] & 0xff & 0x80;
            if (statusHigh == 0) {
                if ((packet[19] & 0xff) == 0xfa) {
                    Activity_Download_Real.acceptedCount++;
                } else {
                    Activity_Download_Real.failureCount++;
                }
            } else if (statusHigh == 0x80) {
                if ((packet[3] & 0xff) == 0xfa) {
                    Activity_Download_Real.acceptedCount++;
                } else {
                    Activity_Download_Real.failureCount++;
                }
            }

            // Identity replies are counted too, so the ten-reply window covers every reply since
            // the last reset.
            Activity_Download_Real.packetCount++;

            // In each 32-reply cycle, counts 0, 7 and 12 show the upward frames with the device
            // dark, and 17, 22 and 27 show the downward frames with the phone dark. Other counts
            // leave the images unchanged.
            if (Activity_Download_Real.packetCount % 32 == 0) {
                Activity_Download_Real.signalImage.setBackgroundResource(R.drawable.signalup1);
                Activity_Download_Real.phoneImage.setBackgroundResource(R.drawable.phonewhitelong);
                Activity_Download_Real.deviceImage.setBackgroundResource(R.drawable.deviceblacklong);
            } else if (Activity_Download_Real.packetCount % 32 == 7) {
                Activity_Download_Real.signalImage.setBackgroundResource(R.drawable.signalup2);
                Activity_Download_Real.phoneImage.setBackgroundResource(R.drawable.phonewhitelong);
                Activity_Download_Real.deviceImage.setBackgroundResource(R.drawable.deviceblacklong);
            } else if (Activity_Download_Real.packetCount % 32 == 12) {
                Activity_Download_Real.signalImage.setBackgroundResource(R.drawable.signalup3);
                Activity_Download_Real.phoneImage.setBackgroundResource(R.drawable.phonewhitelong);
                Activity_Download_Real.deviceImage.setBackgroundResource(R.drawable.deviceblacklong);
            } else if (Activity_Download_Real.packetCount % 32 == 17) {
                Activity_Download_Real.signalImage.setBackgroundResource(R.drawable.signaldown1);
                Activity_Download_Real.phoneImage.setBackgroundResource(R.drawable.phoneblacklong);
                Activity_Download_Real.deviceImage.setBackgroundResource(R.drawable.devicewhitelong);
            } else if (Activity_Download_Real.packetCount % 32 == 22) {
                Activity_Download_Real.signalImage.setBackgroundResource(R.drawable.signaldown2);
                Activity_Download_Real.phoneImage.setBackgroundResource(R.drawable.phoneblacklong);
                Activity_Download_Real.deviceImage.setBackgroundResource(R.drawable.devicewhitelong);
            } else if (Activity_Download_Real.packetCount % 32 == 27) {
                Activity_Download_Real.signalImage.setBackgroundResource(R.drawable.signaldown3);
                Activity_Download_Real.phoneImage.setBackgroundResource(R.drawable.phoneblacklong);
                Activity_Download_Real.deviceImage.setBackgroundResource(R.drawable.devicewhitelong);
            }

            holder.activity.statusText.setText(holder.activity.getString(R.string.Please_wait));

        } catch (Exception e) {
            // Any exception counts as a failure, so a running transfer stops at its next loop
            // check.
            Activity_Download_Real.failureCount++;
            Log.e("IxriVo", e.toString());
        }
    }
}
