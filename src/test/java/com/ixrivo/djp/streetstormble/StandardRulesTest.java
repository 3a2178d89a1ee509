/*
 * Checks Activity_Download_Dfu's static encodePackets and FirmwareInfo.parse directly, then drives
 * the region picker and DfuProgressListener on a built screen. The picker test clicks regions and
 * exclusions and follows the selected total against the cap, and the listener test passes a
 * version string, a serial string and a mode. Shared statics such as firmwareInfo are assigned
 * before each use.
 */
package com.ixrivo.djp.streetstormble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrivo.djp.streetstormble.host.HostSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** The rules the Standard tab rests on: the image, the region table, the picker, the listener. */
@RunWith(RobolectricTestRunner.class)
public class StandardRulesTest {
    /**
     * The same ten bytes DongleRulesTest expects from encodeRecords for the line entries() parses.
     */
    private static final byte[] RECORD = { 0x10, (byte) 0x94, 0x08, 0x01, (byte) 0xe2, 0x16, 0x27, 0x02, 0x00, 0x04 };

    private static FirmwareEntry[] entries(int count) {
        FirmwareEntry[] entries = new FirmwareEntry[count];
        for (int i = 0; i < count; i++) {
            entries[i] = new FirmwareEntry();
            entries[i].parse("1.0,2.0,1,90,50,258,North");
        }
        return entries;
    }

    @Test
    public void encodePacketsPadsToWholeKilobytesWithACountUnlessTheFirmwareIsOriginal() {
        Activity_Download_Dfu.firmwareInfo = new FirmwareInfo();
        // A version without ORIGINAL gets a four-byte count before the records and 0x7c filler up
        // to a whole 1024-byte block.
        Activity_Download_Dfu.firmwareInfo.version = "2.10_B7";
        byte[] image = Activity_Download_Dfu.encodePackets(1, entries(1));
        assertEquals(1024, image.length);
        assertArrayEquals(new byte[] { 0, 0, 0, 1 }, Arrays.copyOf(image, 4));
        assertArrayEquals(RECORD, Arrays.copyOfRange(image, 4, 14));
        assertEquals(0x7c, image[14]);
        assertEquals(0x7c, image[1023]);
        // 103 entries need 4 + 103 × 10 = 1034 bytes, ten past one block, so the image grows to
        // 2048.
        assertEquals(2048, Activity_Download_Dfu.encodePackets(103, entries(103)).length);
        FirmwareEntry south = new FirmwareEntry();
        south.parse("-33.8688,151.2093,0,90,50,258,South");
        assertEquals(0, (Activity_Download_Dfu.encodePackets(1, new FirmwareEntry[] { south })[6] & 0xff) >> 3);

        // With ORIGINAL in the version the count is left out: the record starts at byte 0 and the
        // filler at byte 10.
        Activity_Download_Dfu.firmwareInfo.version = "2.10_ORIGINAL";
        image = Activity_Download_Dfu.encodePackets(1, entries(1));
        assertEquals(1024, image.length);
        assertArrayEquals(RECORD, Arrays.copyOf(image, 10));
        assertEquals(0x7c, image[10]);
    }

    @Test
    public void parseReadsTheRegionTable() {
        FirmwareInfo info = new FirmwareInfo();
        // Sections are split at $, the first being a heading; each region gives its name and three
        // counts separated by |, read as entry, ST and fake counts.
        assertTrue(info.parse("countries$North|4|1|1$South|3|0|2"));
        assertEquals(2, info.regionCount);
        assertEquals("South", info.regionNames[1]);
        assertEquals(3, info.entryCounts[1]);
        assertEquals(0, info.stCounts[1]);
        assertEquals(2, info.fakeCounts[1]);
        // A non-numeric count makes parse return false.
        assertFalse(info.parse("countries$North|many|1|1"));
    }

    @Test
    public void thePickerKeepsTheTotalUnder9300CountingTheExclusions() {
        HostSetup.start();
        Activity_Download_Dfu screen = Robolectric.buildActivity(Activity_Download_Dfu.class).setup().get();
        FirmwareInfo info = new FirmwareInfo();
        info.setType(1);
        info.parse("countries$A|5000|100|50$B|5000|200|400");
        Activity_Download_Dfu.firmwareInfo = info;
        screen.onClickDownload(null);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = picker.getListView();

        // Items 0 and 1 are the regions and items 2 and 3 the two exclusions; the 9300 cap applies
        // to the total after exclusions.
        click(items, 0);
        assertEquals(5000, screen.selectedCount);
        click(items, 1); // 10000: over the cap, so B is unchecked again
        assertEquals(5000, screen.selectedCount);
        assertFalse(screen.selectedItems[1]);
        assertFalse(items.isItemChecked(1));
        click(items, 2); // Exclude ST
        click(items, 3); // Exclude FAKE
        // A after both exclusions: 5000 − 100 − 50 = 4850.
        assertEquals(4850, screen.selectedCount);
        click(items, 1); // 4850 + 4400
        // B adds 5000 − 200 − 400 = 4400, giving 9250, which stays under the cap.
        assertEquals(9250, screen.selectedCount);
        assertTrue(screen.selectedItems[1]);
        // Dropping Exclude ST adds back 100 + 200, so 9250 + 300 = 9550 breaks the cap and the
        // whole selection is cleared, not only the last choice.
        click(items, 2); // without Exclude ST the total is 9550: everything is cleared
        assertEquals(0, screen.selectedCount);
        assertFalse(screen.selectedItems[0]);
        assertFalse(items.isItemChecked(0));
    }

    private static void click(ListView items, int item) {
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
    }

    @Test
    public void theListenerShowsStoresOrSwapsByMode() {
        Activity_Download_Dfu screen = Robolectric.buildActivity(Activity_Download_Dfu.class).setup().get();
        Activity_Download_Dfu.firmwareInfo = new FirmwareInfo();
        Activity_Download_Dfu.progressDialog = new ProgressDialog(screen);
        Activity_Download_Dfu.infoTextThree = new TextView(screen);
        Activity_Download_Dfu.infoTextFour = new TextView(screen);
        DfuProgressListener listener = new DfuProgressListener(screen);

        // Mode 0 is expected to show the text after v: up to the space and the twelve characters
        // after SN:; a serial too short for that shows Unknown.
        listener.a("v:1.2 b7 x", "SN:GPSBOX000001X", 0);
        assertEquals("1.2", Activity_Download_Dfu.infoTextThree.getText().toString());
        assertEquals("GPSBOX000001", Activity_Download_Dfu.infoTextFour.getText().toString());
        listener.a("v:1.2 b7 x", "short", 0);
        assertEquals("Unknown", Activity_Download_Dfu.infoTextFour.getText().toString());

        // Mode 1 is expected to set the phone image to phoneblacklong.
        listener.a("v:1.2 b7 x", "SN:GPSBOX000001X", 1);
        assertEquals(R.drawable.phoneblacklong, shadowOf(Activity_Download_Dfu.imagePhone.getBackground()).getCreatedFromResId());

        // Mode 2 is expected to store rather than show: the version joined by an underscore to the
        // upper-cased second word, and the product name; with no second word the version stands
        // alone.
        listener.a("v:1.2 b7 x", "SN:GPSBOX000001X", 2);
        assertEquals("1.2_B7", Activity_Download_Dfu.firmwareInfo.getVersion());
        assertEquals("GPSBOX000001", Activity_Download_Dfu.firmwareInfo.getProductName());
        listener.a("v:1.2", "SN:GPSBOX000002X", 2);
        assertEquals("1.2", Activity_Download_Dfu.firmwareInfo.getVersion());
    }
}
