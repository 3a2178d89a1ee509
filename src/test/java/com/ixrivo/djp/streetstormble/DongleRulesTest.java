/*
 * Unit checks on Activity_Download_Real's static helpers and its reply handling: decodeString
 * reverses a per-character key shift plus Base64, sendCommand lays out a frame with a checksum in
 * byte 19, encodeRecords puts a big-endian count before ten-byte records and xorWithKey keys only
 * the records, and replies fed through SignalUpdater set the dongle's identity and version and the
 * reply counters. These statics outlive each test, so counters are reset before use.
 */
package com.ixrivo.djp.streetstormble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.ixrivo.djp.streetstormble.host.HostSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** The rules the Dongle tab rests on: the server's key shift, command frames, records, replies. */
@RunWith(RobolectricTestRunner.class)
public class DongleRulesTest {
    @Test
    public void decodeStringUndoesTheServersKeyShift() {
        String csv = "51.501234,-0.141901,9,270,40,1,North";
        // Each character is raised by the code of the key character at i % 7, so character 7
        // reuses the shift of character 0; the result is UTF-8 and Base64 encoded without line
        // breaks, and decodeString must undo both steps.
        StringBuilder shifted = new StringBuilder();
        for (int i = 0; i < csv.length(); i++) {
            shifted.append((char) (csv.charAt(i) + "5454439".charAt(i % 7)));
        }
        String line = Base64.encodeToString(shifted.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        assertEquals(csv, Activity_Download_Real.decodeString(line));
    }

    @Test
    public void sendCommandBuildsTheFrameAndChecksum() {
        HostSetup.start();
        // A screen is created and destroyed before a second one is set up, so the statics
        // sendCommand uses come from a screen created after an earlier one went away.
        Robolectric.buildActivity(Activity_Download_Real.class).setup().destroy();
        Robolectric.buildActivity(Activity_Download_Real.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        byte[][] written = new byte[1][];
        // The replaced service keeps the frame and sets responseStatus to 1 as a reply would, so
        // no dongle is needed.
        Activity_Download_Real.uartService = new UartService() {
            @Override
            public void writeRxCharacteristic(byte[] frame) {
                written[0] = frame;
                Activity_Download_Real.responseStatus = 1;
            }
        };
        Activity_Download_Real.sendCommand((byte) 0xc5, 0x01020304, false);
        byte[] frame = written[0];
        assertEquals(32, frame[0]);
        assertEquals(0, frame[1]);
        assertEquals((byte) 0xc5, frame[2]);
        // Bytes 3 to 11 and 16 to 18 are 0xff filler; the int argument goes big-endian into bytes
        // 12 to 15.
        for (int i : new int[] { 3, 4, 5, 6, 7, 8, 9, 10, 11, 16, 17, 18 }) {
            assertEquals((byte) 0xff, frame[i]);
        }
        assertArrayEquals(new byte[] { 1, 2, 3, 4 }, Arrays.copyOfRange(frame, 12, 16));
        assertEquals(0x4a, frame[19]); // 1 ^ 2 ^ 3 ^ 4 = 4, moved to the high nibble, with 0x0A
        // Once the reply has come, sendCommand has put responseStatus back to 0 and left
        // waitingForReply false.
        assertEquals(0, Activity_Download_Real.responseStatus);
        assertEquals(false, Activity_Download_Real.waitingForReply);
        // With an argument of 0 the XOR is 0, so byte 19 holds just 0x0a.
        Activity_Download_Real.sendCommand((byte) 0xa8, 0, true);
        assertEquals(0x0a, written[0][19]);
    }

    @Test
    public void encodeRecordsPacksEachEntryIntoTenBytesAndOnlyTheRecordsAreKeyed() {
        FirmwareEntry entry = new FirmwareEntry();
        entry.parse("1.0,2.0,1,90,50,258,North");
        // The output is the entry count as four big-endian bytes followed by one ten-byte record
        // per entry.
        byte[] records = Activity_Download_Real.encodeRecords(1, new FirmwareEntry[] { entry });
        byte[] record = { 0x10, (byte) 0x94, 0x08, 0x01, (byte) 0xe2, 0x16, 0x27, 0x02, 0x00, 0x04 };
        assertArrayEquals(new byte[] { 0, 0, 0, 1, 0x10, (byte) 0x94, 0x08, 0x01, (byte) 0xe2, 0x16, 0x27, 0x02, 0x00, 0x04 },
                records);
        byte[] key = { 1, 2, 3, 4, 5, 6, 7, 8, 9 };
        // The key is nine bytes long, so record byte 9 wraps to key[0]: 0x04 ^ 1 = 0x05, while the
        // four count bytes stay as they were.
        byte[] keyed = Activity_Download_Real.xorWithKey(key, records.clone());
        assertArrayEquals(new byte[] { 0, 0, 0, 1 }, Arrays.copyOf(keyed, 4));
        for (int i = 0; i < 10; i++) {
            assertEquals((byte) (record[i] ^ key[i % 9]), keyed[4 + i]);
        }
        entry.parse("-33.8688,151.2093,0,90,50,258,South");
        records = Activity_Download_Real.encodeRecords(1, new FirmwareEntry[] { entry });
        // records[6] is the third record byte, because the four count bytes come first.
        assertEquals(0, (records[6] & 0xff) >> 3); // a southern latitude leaves the type bits alone
    }

    @Test
    public void repliesCountAsAcceptedOnlyWithTheAcceptMarkAndIdentityIsRead() throws Exception {
        HostSetup.start();
        Activity_Download_Real screen = Robolectric.buildActivity(Activity_Download_Real.class).setup().get();
        UartBroadcastReceiver receiver = new UartBroadcastReceiver(screen);
        // These counters and flags are static, so they are set to known values before the four
        // replies are fed in.
        Activity_Download_Real.acceptedCount = 0;
        Activity_Download_Real.failureCount = 0;
        Activity_Download_Real.packetCount = 0;
        Activity_Download_Real.waitingForReply = true;
        // An identity reply: 0xa2 at byte 2, 7 at byte 3, the name in bytes 6 to 18 and 0xfa at
        // byte 19; the key is expected to start with byte 3 and hold the name's first character at
        // index 3.
        byte[] identity = new byte[20];
        identity[2] = (byte) 0xa2;
        byte[] name = "DONGLE-NAME-1".getBytes(StandardCharsets.UTF_8);
        System.arraycopy(name, 0, identity, 6, 13);
        identity[3] = 7;
        identity[19] = (byte) 0xfa;
        new SignalUpdater(receiver, identity).run();
        assertEquals("DONGLE-NAME-1", Activity_Download_Real.dongleIdentity[Activity_Download_Real.nameIndex]);
        assertEquals(7, Activity_Download_Real.keyBytes[0]);
        assertEquals('D', Activity_Download_Real.keyBytes[3]);
        // The version reply's bytes 7 to 18 stay 0xff and are expected to read as the twelve
        // spaces after V; its byte 19 is 0xff, not 0xfa, so it counts as the first failure.
        byte[] version = new byte[20];
        Arrays.fill(version, (byte) 0xff);
        version[0] = 0x20;
        version[2] = (byte) 0xc6;
        version[6] = 'V';
        new SignalUpdater(receiver, version).run();
        assertEquals("V            ", Activity_Download_Real.dongleIdentity[Activity_Download_Real.versionIndex]);
        assertEquals(1, Activity_Download_Real.acceptedCount);
        assertEquals(1, Activity_Download_Real.failureCount);
        // Replies starting with 0xa0 carry the mark at byte 3: 0xfa counts as accepted and 0 as
        // failed, giving two of each over the four replies.
        byte[] data = new byte[20];
        data[0] = (byte) 0xa0;
        data[3] = (byte) 0xfa;
        new SignalUpdater(receiver, data).run();
        data[3] = 0;
        new SignalUpdater(receiver, data).run();
        assertEquals(2, Activity_Download_Real.acceptedCount);
        assertEquals(2, Activity_Download_Real.failureCount);
        assertEquals(4, Activity_Download_Real.packetCount);
        assertEquals(1, Activity_Download_Real.responseStatus);
        assertTrue(screen.statusText.getText().toString().equals(screen.getString(R.string.Please_wait)));
    }
}
