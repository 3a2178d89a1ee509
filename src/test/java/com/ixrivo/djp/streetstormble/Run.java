/*
 * Shared steps for the Robolectric tests: until polls a condition while draining the main looper,
 * pickDevice plays the user in DeviceListActivity and hands the pick back to the screen that
 * asked, serverEntries parses lines of stubs/server/database.csv as the app does, and text reads a
 * TextView from a list row.
 */
package com.ixrivo.djp.streetstormble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What a user and the phone do in a run: wait for the app, pick a device from the list. */
final class Run {
    static void until(BooleanSupplier done) throws InterruptedException {
        // At most 4000 rounds with a 5 ms sleep each, about 20 seconds, and every round idles the
        // main looper so work posted from other threads runs; the final assert fails with timed
        // out if the condition never held.
        for (int i = 0; i < 4000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Opens the device list the screen asked for, hands it one scan result, taps it, returns the pick. */
    static void pickDevice(Activity screen, BluetoothDevice device) {
        ShadowActivity shadow = shadowOf(screen);
        // The screen must already have called startActivityForResult; the list is built from that
        // same intent.
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(DeviceListActivity.class.getName(), request.intent.getComponent().getClassName());
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, request.intent).setup().get();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(device, -60, new byte[0]);
        shadowOf(Looper.getMainLooper()).idle();
        ListView devices = list.findViewById(R.id.new_devices);
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        // The list's result code and intent go back to the screen as if the picked activity had
        // returned.
        shadow.receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    /** The server stand-in's database entries at these positions, as the app parses them. */
    static FirmwareEntry[] serverEntries(int... positions) throws IOException {
        List<String> database = Files.readAllLines(Paths.get("stubs/server/database.csv"));
        FirmwareEntry[] entries = new FirmwareEntry[positions.length];
        for (int i = 0; i < positions.length; i++) {
            entries[i] = new FirmwareEntry();
            entries[i].parse(database.get(positions[i] + 1));
        }
        return entries;
    }

    static String text(ListView list, int row, int id) {
        // getChildAt counts only rows the ListView has laid out as children.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
