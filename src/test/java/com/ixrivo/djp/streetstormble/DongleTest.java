/*
 * Runs the Dongle tab end to end under Robolectric: a ServerStandIn serves files from stubs/server
 * at the address in the server.url property, a UartDongle answers for the picked device, and each
 * test taps Connect, picks the device through Run.pickDevice and drains the main looper.
 * Background work is awaited with Run.until, and the tests cover identifying the dongle,
 * downloading the server's entries, refusal and send failures, a dongle without UART, an
 * unreachable server and the back key.
 */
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
import android.widget.Button;
import android.widget.ProgressBar;

import com.ixrivo.djp.streetstormble.host.HostSetup;
import com.ixrivo.djp.streetstormble.host.ServerStandIn;
import com.ixrivo.djp.streetstormble.host.UartDongle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowProgressDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/** Connect, download and the back key on the Dongle tab's Activity_Download_Real. */
@RunWith(RobolectricTestRunner.class)
public class DongleTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private ServerStandIn server;
    private UartDongle dongle;
    private BluetoothDevice device;
    private Activity_Download_Real screen;

    @Before
    public void start() throws Exception {
        server = new ServerStandIn(Paths.get("stubs/server"));
        // Set before the screen is built and cleared in stop, so each test points the app at its
        // own server.
        System.setProperty("server.url", server.url());
        HostSetup.start();
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        screen = Robolectric.buildActivity(Activity_Download_Real.class).setup().get();
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty("server.url");
    }

    private void connect(boolean withUart) {
        // The dongle reports UARTDONGLE-01 and V2.3; withUart decides whether it offers the UART
        // service.
        dongle = new UartDongle("UARTDONGLE-01", "V2.3", new byte[] { 0x11, 0x22, 0x33 }, withUart);
        dongle.attach(device);
        // Connect asks for a device through DeviceListActivity; pickDevice answers that request,
        // and idling delivers the connection events that follow.
        screen.findViewById(R.id.Bt_Connect).performClick();
        Run.pickDevice(screen, device);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String status() {
        return screen.statusText.getText().toString();
    }

    private static String row(int row, int id) {
        return Run.text(Activity_Download_Real.contentList, row, id);
    }

    private static void download() throws InterruptedException {
        // The download button sits in row 1, the database row; isDownloading goes back to 0 when
        // the transfer ends, whether it succeeded or failed.
        Activity_Download_Real.contentList.getChildAt(1).findViewById(R.id.btn_downloads).performClick();
        Run.until(() -> Activity_Download_Real.isDownloading == 0);
    }

    private void connectAndIdentify() throws InterruptedException {
        connect(true);
        assertEquals("Disconnect", Activity_Download_Real.connectButton.getText().toString());
        assertEquals(20, Activity_Download_Real.state);
        assertTrue(ShadowProgressDialog.getLatestDialog().isShowing());
        // Five seconds of looper time let the screen's delayed steps run; the poll then waits for
        // the success status and two rows, the dongle and the database.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Run.until(() -> status().equals(screen.getString(R.string.ConnectDevice_Success))
                && Activity_Download_Real.contentList.getChildCount() == 2);
    }

    @Test
    public void connectShowsTheDongleAndTheServersDatabase() throws Exception {
        connectAndIdentify();
        assertEquals("Connected Device", row(0, R.id.dataItem01));
        assertEquals("device UARTDONGLE-01", row(0, R.id.dataItem02));
        assertEquals("version V2.3", row(0, R.id.dataItem03).trim());
        assertEquals("Latest GPS DB version", row(1, R.id.dataItem01));
        assertEquals(Files.readAllLines(Paths.get("stubs/server/database.csv")).get(0), row(1, R.id.dataItem02));
        assertEquals(View.VISIBLE, Activity_Download_Real.contentList.getChildAt(1).findViewById(R.id.btn_downloads).getVisibility());
        assertEquals(20261201, screen.databaseVersion);
    }

    @Test
    public void downloadSendsTheServersEntriesToTheDongle() throws Exception {
        connectAndIdentify();
        download();
        assertEquals(screen.getString(R.string.Download_complete), status());
        assertEquals("100 %", row(1, R.id.dataItem03));
        assertEquals(100, ((ProgressBar) Activity_Download_Real.contentList.getChildAt(1).findViewById(R.id.progressbars)).getProgress());
        // The dongle must have stored exactly what encodeRecords makes from the first twelve
        // server entries, in order.
        FirmwareEntry[] entries = Run.serverEntries(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11);
        assertArrayEquals(Activity_Download_Real.encodeRecords(entries.length, entries), dongle.records());
        assertEquals(20261201, dongle.databaseVersion);
    }

    @Test
    public void aRefusingDongleFailsTheDownload() throws Exception {
        connectAndIdentify();
        dongle.refuse = true;
        download();
        assertEquals(screen.getString(R.string.Download_failed), status());
    }

    @Test
    public void aDownloadThatCannotBuildOrSendItsDataFails() throws Exception {
        connectAndIdentify();
        String database = screen.databaseInfo;
        // A database whose only middle line is not an entry makes the download fail; the real text
        // is restored so the second failure comes only from the closed link.
        screen.databaseInfo = "1-2 header\r\nnot an entry\r\nend";
        download();
        assertEquals(screen.getString(R.string.Download_failed), status());
        screen.databaseInfo = database;
        Activity_Download_Real.uartService.close(); // the link is gone
        download();
        assertEquals(screen.getString(R.string.Download_failed), status());
    }

    @Test
    public void withoutBluetoothTheScreenClosesAndReleasesNothing() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Activity_Download_Real none = Robolectric.buildActivity(Activity_Download_Real.class).create().destroy().get();
        assertTrue(none.isFinishing());
        // The screen closed before binding anything, so destroy leaves no unbound connection
        // behind.
        assertTrue(shadowOf(none.getApplication()).getUnboundServiceConnections().isEmpty());
    }

    @Test
    public void disconnectAndBackKey() throws Exception {
        connect(true);
        // While connected, back sends the user to the home screen and keeps this one open; after a
        // disconnect it asks for confirmation, and only the positive button finishes the screen.
        screen.onBackPressed();
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        Button button = screen.findViewById(R.id.Bt_Connect);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Connect", button.getText().toString());
        assertEquals(21, Activity_Download_Real.state);
        // Clearing the started activities lets the later null check prove that this back press
        // started nothing.
        shadowOf(screen).clearNextStartedActivities();
        screen.onBackPressed();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aDongleWithoutUartIsDisconnected() {
        connect(false);
        assertEquals("Device doesn't support UART. Disconnecting", status());
        assertEquals("Connect", Activity_Download_Real.connectButton.getText().toString());
    }

    @Test
    public void noServerAsksToCheckTheInternetConnection() throws Exception {
        // Nothing of the test's listens on port 1 of the loopback address, so the fetch fails and
        // the status asks to check the internet connection.
        System.setProperty("server.url", "http://127.0.0.1:1");
        connect(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Run.until(() -> status().equals(screen.getString(R.string.Please_check_your_internet_connection)));
    }
}
