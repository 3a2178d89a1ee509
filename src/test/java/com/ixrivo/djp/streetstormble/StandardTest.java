package com.ixrivo.djp.streetstormble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.ixrivo.djp.streetstormble.dfu.DfuService;
import com.ixrivo.djp.streetstormble.host.HostSetup;
import com.ixrivo.djp.streetstormble.host.ServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import a.a.a.a.StandardDevice;

/** Connect, download and the back key on the Standard tab's Activity_Download_Dfu. */
@RunWith(RobolectricTestRunner.class)
public class StandardTest {
    private static final String ADDRESS = "00:11:22:33:44:77";
    private ServerStandIn server;
    private BluetoothDevice device;
    private ActivityController<Activity_Download_Dfu> controller;
    private Activity_Download_Dfu screen;

    @Before
    public void start() throws Exception {
        // A new process on a phone; here statics outlive each test.
        Activity_Download_Dfu.firmwareInfo = new FirmwareInfo();
        // The path is relative to the working directory, so the run must start in the project root
        // where stubs/server lies.
        server = new ServerStandIn(Paths.get("stubs/server"));
        // This is set before HostSetup and the activity are built; a test may still overwrite it
        // before connecting, as the no-server test does.
        System.setProperty("server.url", server.url());
        // This comes before building the activity, so that Bluetooth LE, the enabled adapter and
        // the UartService binding are in place when the screen is created.
        HostSetup.start();
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(Activity_Download_Dfu.class).setup();
        screen = controller.get();
    }

    @After
    public void stop() {
        controller.pause();
        server.stop();
        System.clearProperty("server.url");
    }

    /** Android starts the service the app asked for; the run waits until it has done its work. */
    private static void runStartedService() throws InterruptedException {
        // This takes the next queued start request; if the app started no service, it is null and
        // the next line fails.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DfuService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the start, so the service is built from that intent and given
        // startId 1. Its run goes on in another thread and ends with stopSelf, hence the wait
        // below.
        DfuService service = Robolectric.buildService(DfuService.class, started).create().startCommand(0, 1).get();
        Run.until(() -> shadowOf(service).isStoppedBySelf());
        // The run's listener calls are posted to the main looper; idling delivers them before the
        // caller reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String status() {
        return screen.infoText.getText().toString();
    }

    private static String row(int row, int id) {
        // As the tests read it, row 0 holds the product (name, version) and row 1 the database
        // (name, progress).
        return Run.text(Activity_Download_Dfu.contentListView, row, id);
    }

    private void connect() throws InterruptedException {
        screen.findViewById(R.id.Bt_Connect).performClick();
        Run.pickDevice(screen, device);
        runStartedService();
        // This lets 2 s of main-looper time pass, running any posts delayed up to then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The status stays ConnectToServer until the server step ends, either with success or, as
        // in the no-server test, with the internet-connection message.
        Run.until(() -> !status().equals(screen.getString(R.string.ConnectToServer)));
    }

    private void download() throws InterruptedException {
        Activity_Download_Dfu.downloadButton.performClick();
        runStartedService();
        // The wait covers both conditions because the finish request and the status change may
        // land in either order, and the later check of server.finished needs the former.
        Run.until(() -> status().equals(screen.getString(R.string.Download_complete)) && !server.finished.isEmpty());
        // Column dataItem03 of row 1 shows progress; after a complete transfer it reads "100 %".
        assertEquals("100 %", row(1, R.id.dataItem03));
    }

    @Test
    public void connectShowsTheProductAndTheDatabaseThenSendsItWhole() throws Exception {
        // Constructing it registers the device under ADDRESS, so it must come before connect();
        // its revision "V:2.10 B7" shows as "2.10" in row 0.
        StandardDevice standard = new StandardDevice(ADDRESS, "V:2.10 B7", "SN:GPSBOX000001X");
        connect();
        assertEquals(screen.getString(R.string.ConnectDevice_Success), status());
        assertEquals("GpsBoxStandard", row(0, R.id.dataItem02));
        assertEquals("2.10", row(0, R.id.dataItem03));
        // Row 1 shows the csv's first line, which is the header the server sends ahead of its
        // entries.
        assertEquals(Files.readAllLines(Paths.get("stubs/server/database.csv")).get(0), row(1, R.id.dataItem02));
        assertEquals(View.VISIBLE, Activity_Download_Dfu.downloadButton.getVisibility());

        download();
        // These are the twelve entries at indices 0 to 11.
        FirmwareEntry[] all = Run.serverEntries(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11);
        // The device keeps every chunk of the last transfer, so this compares the whole image,
        // byte for byte, with the count plus all entries encoded.
        assertArrayEquals(Activity_Download_Dfu.encodePackets(all.length, all), standard.image());
        assertEquals(List.of("DB_2026_12"), server.finished);
    }

    @Test
    public void anOriginalDatabaseSendsOnlyThePickedRegions() throws Exception {
        // This is the same product with ORIGINAL in the revision; the finish id checked at the end
        // gains "_ORIGINAL".
        StandardDevice standard = new StandardDevice(ADDRESS, "V:2.10 B7 ORIGINAL", "SN:GPSBOX000002X");
        // firmwareInfo is static and kept across both connects: the type reads 0 after the first
        // connect and 1 after the second, and the rest of the test runs with 1.
        connect();
        assertEquals(0, Activity_Download_Dfu.firmwareInfo.getDatabaseType());
        connect();
        assertEquals(1, Activity_Download_Dfu.firmwareInfo.getDatabaseType());

        // With type 1, the button opens a region picker dialog instead of a transfer; idling lets
        // the dialog show.
        Activity_Download_Dfu.downloadButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ListView regions = picker.getListView();
        assertEquals(5, regions.getAdapter().getCount());
        assertEquals("Exclude ST", regions.getAdapter().getItem(3));
        for (int item : new int[] { 1, 2, 3 }) { // Central, South, Exclude ST
            regions.performItemClick(regions.getAdapter().getView(item, null, regions), item, item);
        }
        // The count is 6 after three regions are picked, which matches the six entries at indices
        // 5, 6, 7, 9, 10 and 11 expected below.
        assertEquals(6, screen.selectedCount);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        download();
        FirmwareEntry[] picked = Run.serverEntries(5, 6, 7, 9, 10, 11);
        // These are the expected linkIndex values for the six picked entries, in order. They are
        // written into the copies before encoding so that the expected image carries them.
        int[] links = { 1, 0, 65535, 65535, 5, 4 };
        for (int i = 0; i < links.length; i++) {
            picked[i].linkIndex = links[i];
        }
        assertArrayEquals(Activity_Download_Dfu.encodePackets(picked.length, picked), standard.image());
        assertEquals(List.of("DB_2026_12_ORIGINAL"), server.finished);
    }

    @Test
    public void noServerAsksToCheckTheInternetConnection() throws Exception {
        new StandardDevice(ADDRESS, "V:2.10 B7", "SN:GPSBOX000001X");
        // This overrides the URL that start() set with loopback port 1, where this test's server
        // does not listen, so the server step fails.
        System.setProperty("server.url", "http://127.0.0.1:1");
        connect();
        assertEquals(screen.getString(R.string.Please_check_your_internet_connection), status());
    }

    @Test
    public void backKeyAsksBeforeClosing() {
        // The back key does not finish the activity at once: it shows a confirmation dialog, and
        // that dialog's positive button finishes it.
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }
}
