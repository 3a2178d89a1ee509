/*
 * Drives a Bluetooth Low Energy UART link to a dongle from one screen. onCreate binds UartService
 * and registers a local broadcast receiver for the connect, disconnect, discovery, data and
 * no-UART actions. The connect button either opens DeviceListActivity or disconnects, and the
 * device picked there comes back through onActivityResult and is passed to uartService.connect.
 * The download button toggles isDownloading and starts a FirmwareDownloadTask. Static helpers
 * build 20-byte command frames, pack records into 10-byte groups and XOR them with a key. Most
 * state, including views, counters, the key buffer and the service reference, lives in static
 * fields shared by every user of the class.
 */
package com.ixrivo.djp.streetstormble;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.nio.ByteBuffer;

public class Activity_Download_Real extends Activity
{
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int REQUEST_SELECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    /**
     * Values for state, which starts disconnected; onBackPressed sends the app to the home screen
     * instead of asking to quit only when state equals the connected value.
     */
    static final int UART_PROFILE_CONNECTED = 20;
    static final int UART_PROFILE_DISCONNECTED = 21;

    String[] databaseLines, headerTokens;
    String databaseInfo;
    int databaseVersion = 0;
    TextView statusText;

    /**
     * Holds the expectReply flag of the most recent sendCommand call.
     */
    static boolean waitingForReply;

    // UART Service and Broadcasting
    static int state = UART_PROFILE_DISCONNECTED;
    /**
     * The same instance goes to bindService in registerServices and to unbindService in onDestroy,
     * as Android requires.
     */
    private ServiceConnection serviceConnection = new UartServiceConnection(this);
    /**
     * Static reference used by onActivityResult, onClickConnect and sendCommand; onDestroy calls
     * stopSelf on it and then sets it to null.
     */
    static UartService uartService = new UartService();
    /**
     * Registered in registerServices with the filter from buildUartFilter and unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver uartReceiver = new UartBroadcastReceiver(this);

    // BlueTooth Support
    private static BluetoothDevice connectedDevice = null;
    /**
     * Stays null when the device has no Bluetooth; onCreate then finishes early, and onDestroy
     * uses the same null test to skip cleanup.
     */
    private static BluetoothAdapter bluetoothAdapter = null;

    // UI GUI Support
    static ImageView signalImage;
    static ImageView phoneImage;
    static ImageView deviceImage;
    static Button connectButton;
    static ImageButton downloadButton;

    static ProgressBar progressBar;
    static TextView previousItemText, currentItemText;

    static ListView contentList;
    static DeviceListAdapter2 listAdapter;
    FirmwareEntry[] dataItems;

    // Statics for Data Download
    static ProgressDialog progressDialog;
    /**
     * All three are reset to zero by onClickDownload before each transfer starts.
     */
    static int packetCount = 0, failureCount = 0;
    static int acceptedCount = 0;
    static String[] dongleIdentity = new String[5];
    /**
     * volatile so the spin loop in sendCommand sees a write made on another thread; 1 means a
     * reply arrived, and sendCommand puts it back to 0.
     */
    static volatile int responseStatus;
    static int keyLength = 9;
    /**
     * Sized from keyLength, which matches the 9-byte key cycle in xorWithKey.
     */
    static byte[] keyBytes = new byte[keyLength];
    /**
     * isDownloading is 0 when idle and 1 while a download runs; onClickDownload flips it.
     */
    static int nameIndex = 0, versionIndex = 1, isDownloading = 0;
    /**
     * The value 19 only applies if sendCommand runs before any onCreate.
     */
    private static int commandBase = 19;
    private static Handler uiHandler = new UiHandler();

    /*
     Main UI Initalisation Process
      */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, and the custom title layout can
        // only be applied after it, so these three calls must keep this order.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_activity__download);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);

        // The Default adapter is the local Bluetooth adapter.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null)
        {
            Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
            // finish() does not leave the method, so the return is needed to skip view lookups and
            // service binding on an activity that is closing.
            finish();
            return;
        }

        // Static fields, so they always point at the views of the most recently created instance.
        signalImage = (ImageView)findViewById(R.id.imageSignal);
        phoneImage = (ImageView)findViewById(R.id.imagePhone);
        deviceImage = (ImageView)findViewById(R.id.imageDevice);
        connectButton = (Button)findViewById(R.id.Bt_Connect);
        statusText = (TextView)findViewById(R.id.txt_info);

        // Bind the service providing UART type communications and register a broadcast receiver to listen for outcomes + data
        registerServices();
        // The header byte is 19 + 13 = 0x20 on every creation, so frames stay command frames.
        commandBase = 19 + 13;

        // onClickDownload later reads rows 0 and 1 of this list through getChildAt, so both rows
        // must be laid out before a download starts.
        contentList = (ListView)findViewById(R.id.ContentListView);
        listAdapter = new DeviceListAdapter2(this);
        contentList.setAdapter(listAdapter);
        contentList.setOnItemClickListener(new DeviceItemClickListener2(this));
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running. A receiver registered with
     * LocalBroadcastManager only receives broadcasts sent through that manager in this process.
     */
    private void registerServices()
    {
        Intent bindIntent = new Intent(this, UartService.class);
        bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        LocalBroadcastManager.getInstance(this).registerReceiver(uartReceiver, buildUartFilter());
    }

    /**
     * The service must broadcast these exact action strings, character for character, or
     * uartReceiver never fires.
     */
    private static IntentFilter buildUartFilter()
    {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED");
        filter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED");
        filter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED");
        filter.addAction("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE");
        filter.addAction("com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART");
        return filter;
    }

    /*
     Activity Result Handler
      */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case REQUEST_SELECT_DEVICE:
                //When the DeviceListActivity return, with the selected device address
                if (resultCode == Activity.RESULT_OK && data != null)
                {
                    // The extra is read as a plain address string; getRemoteDevice turns it into
                    // the BluetoothDevice stored in connectedDevice, which onClickConnect checks
                    // before disconnecting.
                    String deviceAddress = data.getStringExtra(BluetoothDevice.EXTRA_DEVICE);
                    connectedDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress);
                    Log.d("IxriVo", "... onActivityResultdevice.address==" + connectedDevice + "mserviceValue" + uartService);
                    uartService.connect(deviceAddress);
                }
                break;

            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode != Activity.RESULT_OK)
                {
                    // User did not enable Bluetooth or an error occurred
                    Log.d("IxriVo", "BT not enabled");
                    finish();
                }
                break;

            default:
                Log.e("IxriVo", "wrong request code");
                break;
        }
    }


    /**
     * Shows str in the txt_info view; like any view update it must be called on the UI thread.
     */
    final void logStatus(String str) {
        statusText.setText(str);
    }




    /*
   Master Activity Processing, triggered by User Interactions
    */
    public static int toFixedPoint(double value)
    {
        // Scales degrees by 10^4, truncating. Example: 51.5 gives 51500010 / 100 = 515000. The
        // 0.00001 offset, signed like the value, stops a value stored just below, such as 0.1234
        // or -0.1234, from truncating to 1233 or -1233.
        int tempValue = (int)((value + Math.copySign(0.00001, value)) * 1000000);
        // Integer division truncates toward zero, so the sign is kept: -51.5 gives -515000. Inputs
        // whose magnitude is above about 2147.48 make the product exceed the int range, where the
        // cast clamps to Integer.MAX_VALUE or MIN_VALUE.
        return tempValue/100;
    }

    /**
     * Base64-decodes the input, turns the bytes into text with the platform default charset, then
     * subtracts from each character the code of the password character at the same position modulo
     * 7. Position 8, for example, uses password index 8 % 7 = 1. Empty input returns an empty
     * string, and malformed Base64 makes Base64.decode throw IllegalArgumentException.
     */
    public static String decodeString(String inString)
    {
        String subString, password = "5454439", xorString;
        String outString = "";
        byte[] encodedBytes = Base64.decode(inString, Base64.DEFAULT);
        String baseString = new String(encodedBytes);

        for (int count = 0; count < baseString.length(); count++)
        {
            subString = baseString.substring(count,count+1);
            xorString = password.substring(count%password.length(), (count%password.length()) + 1);
            int ch1 = subString.charAt(0);
            int ch2 = xorString.charAt(0);

            // The (char) cast keeps only the low 16 bits, so a negative difference such as -1
            // becomes 0xFFFF.
            ch2 = ch1 - ch2;
            String then = Character.toString((char)ch2);
            outString = outString + then;
        }
        return outString;
    }

    /**
     * Builds a 20-byte frame from a header byte, 0, the command, 0xFF filler, the value in bytes
     * 12..15 and a check byte. It writes the frame and then blocks until responseStatus is 1,
     * whatever expectReply says. A null expectReply throws NullPointerException when it is
     * unboxed.
     */
    public static void sendCommand(byte command, int value, Boolean expectReply)
    {
        byte[] buffer = new byte[20];
        byte ch = 0;
        byte[] dataBytes;

        // Unboxing the Boolean here is where a null argument fails.
        waitingForReply = expectReply;
        // commandBase is set to 0x20 in onCreate.
        buffer[0] = (byte) commandBase;
        buffer[1] = 0;
        buffer[2] = command;
        for (int count = 3; count < 19; count++)
            buffer[count] = (byte) 0xFF;

        // ByteBuffer is big-endian by default, so byte 12 gets the most significant byte of value.
        dataBytes = ByteBuffer.allocate(4).putInt(value).array();
        buffer[12] = dataBytes[0];
        buffer[13] = dataBytes[1];
        buffer[14] = dataBytes[2];
        buffer[15] = dataBytes[3];
        // The check covers bytes 3..18 only, not the header or the command. With value 0, twelve
        // 0xFF bytes remain, and an even count of them XORs to 0, so byte 19 becomes 0x0A.
        for (int count = 3; count < 19; count++)
            ch = (byte) (ch ^ buffer[count]);
        // Only the low nibble of the XOR survives, moved to the high nibble: an XOR of 0x3C gives
        // 0xC0, then 0xCA after the OR.
        ch = (byte)((ch << 4) & 0xF0);
        ch = (byte)(0x0A | ch);
        buffer[19]= ch;
        uartService.writeRxCharacteristic(buffer);
        // Busy-wait until the reply handler flags the response
        while (responseStatus != 1);
        // Resetting it makes the next call wait for its own reply.
        responseStatus = 0;
    }

    /**
     * Output is a 4-byte big-endian item count followed by 10 bytes per record, so 3 records give
     * 34 bytes. itemCount must not exceed values.length, or the loop throws
     * ArrayIndexOutOfBoundsException.
     */
    public static byte[] encodeRecords(int itemCount, FirmwareEntry[] values)
    {
        int outputCount, tempWord;
        byte[] emitBytes = new byte[itemCount * 10 + 4];
        byte[] dataBytes = ByteBuffer.allocate(4).putInt(itemCount).array();
        emitBytes[0] = dataBytes[0];
        emitBytes[1] = dataBytes[1];
        emitBytes[2] = dataBytes[2];
        emitBytes[3] = dataBytes[3];
        outputCount = 4;

        for (int count = 0; count < itemCount; count++)
        {
            int tempInt = 0, heldInt;
            // heldInt packs type from bit 27 up and 22 bits of scaled latitude in bits 5..26. Its
            // low 5 bits take longitude bits 17..21.
            tempInt = tempInt | ((int) values[count].getType() << 27);
            // A scaled latitude of 51.5 is 515000, which fits the signed 22-bit field, whose range
            // is -2097152 to 2097151.
            tempInt = tempInt | ((toFixedPoint(values[count].getLatitude()) & 0x3FFFFF)  << 5);
            heldInt = tempInt;
            // The shift by 17 keeps the sign: a longitude of -0.1278 scales to -1278, and -1278 >>
            // 17 is -1, so these 5 bits become 0x1F.
            heldInt = heldInt | ((toFixedPoint(values[count].getLongitude()) >> 17) & 0x1F);

            tempWord = 0;
            // tempWord holds the low 17 longitude bits from bit 15 up, direction from bit 6 and
            // the speed limit in tens from bit 2.
            tempWord = tempWord | ((toFixedPoint(values[count].getLongitude()) << 15));
            // Direction stays inside bits 6..14 only while it is below 512.
            tempWord = tempWord | ((int) values[count].getDirection() << 6);
            // The speed limit in tens stays inside bits 2..5 only for limits below 160; a limit of
            // 50 gives 5 << 2 = 20.
            tempWord = tempWord | (((int) values[count].getSpeedLimit() / 10) << 2);

            // Big-endian views: index 0 is the most significant byte
            byte[] heldBytes = ByteBuffer.allocate(4).putInt(heldInt).array();
            byte[] tempBytes = ByteBuffer.allocate(4).putInt(tempWord).array();
            // Only the low 16 bits of the link index are written.
            int linkIndex = (int) values[count].getLinkIndex();

            // Record bytes are not in field order. Positions 0..9 hold word byte 1, word byte 3,
            // packed byte 0, link high, packed byte 2, word byte 2, word byte 0, link low, packed
            // byte 3 and packed byte 1, and a reader must undo exactly this order.
            emitBytes[outputCount++] = tempBytes[1];
            emitBytes[outputCount++] = tempBytes[3];
            emitBytes[outputCount++] = heldBytes[0];
            // The link index is split high byte first here and low byte at the eighth position of
            // the record.
            emitBytes[outputCount++] = (byte) ((linkIndex & 0xFF00) >> 8);
            emitBytes[outputCount++] = heldBytes[2];
            emitBytes[outputCount++] = tempBytes[2];
            emitBytes[outputCount++] = tempBytes[0];
            emitBytes[outputCount++] = (byte) (linkIndex & 0xFF);
            emitBytes[outputCount++] = heldBytes[3];
            emitBytes[outputCount++] = heldBytes[1];
        }
        return emitBytes;
    }

    /**
     * Leaves the 4-byte count header untouched and XORs every later byte with the key, cycling
     * every 9 bytes. key must have at least 9 bytes, matching keyLength.
     */
    public static byte[] xorWithKey(byte[] key, byte[] records)
    {
        int index;

        // Changes records in place and returns the same array, so the caller's buffer is
        // overwritten. Byte 13 uses key index (13 - 4) % 9 = 0, and arrays of 4 bytes or fewer
        // come back unchanged.
        for (int count = 4; count < records.length; count++)
        {
            index = (count - 4) % 9;
            records[count] = (byte) (records[count] ^ (key[index] & 0xFF));
        }
        return records;
    }

    public void onClickBack(View view)
    {
    }

    /**
     * The button label decides the action: the connect label opens the device picker, and any
     * other label is taken to mean connected and disconnects.
     */
    public void onClickConnect(View view)
    {
        // With Bluetooth off this press only asks to enable it, so the user must press again
        // afterwards.
        if (!bluetoothAdapter.isEnabled())
        {
            Log.i("IxriVo", "onClick - BT not enabled yet");
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        }
        else
        {
            if (connectButton.getText().equals(getString(R.string.connect)))
            {
                Intent newIntent = new Intent(Activity_Download_Real.this, DeviceListActivity.class);
                startActivityForResult(newIntent, REQUEST_SELECT_DEVICE);
            }
            else
            {
                // connectedDevice is set only in onActivityResult, so before a device has been
                // picked this press does nothing.
                if (connectedDevice != null)
                {
                    uartService.disconnect();
                }
            }
        }
    }


    public void onClickDownload(View view)
    {
        View itemView;

        failureCount = 0;
        acceptedCount = 0;
        packetCount = 0;

        // getChildAt counts only rows currently laid out and returns null outside them, so rows 0
        // and 1 must be on screen.
        itemView = contentList.getChildAt(1);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progressbars);
        progressBar.setProgress(0);

        currentItemText = (TextView) itemView.findViewById(R.id.dataItem03);
        previousItemText = (TextView) contentList.getChildAt(0).findViewById(R.id.dataItem03);
        // The same button starts and stops a download; the icon switches between the stop and
        // download images to match isDownloading.
        if (isDownloading == 0)
        {
            isDownloading = 1;
            downloadButton = (ImageButton) itemView.findViewById(R.id.btn_downloads);
            downloadButton.setBackgroundResource(R.drawable.filestop);
            new FirmwareDownloadTask(this).execute();
        }
        else
        {
            isDownloading = 0;
            downloadButton = (ImageButton) itemView.findViewById(R.id.btn_downloads);
            downloadButton.setBackgroundResource(R.drawable.filedownload);
            // Stopping counts as a failure, which ends the transfer loop.
            failureCount++;
        }
    }

    public void onClickSync(View view)
    {

    }

    /*
    Options and Constraints Support
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returning false keeps the inflated menu from being shown.
        getMenuInflater().inflate(R.menu.menu_activity__download, menu);
        return false;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.d("IxriVo", "onDestroy()");
        // Without an adapter onCreate returned before binding the service or registering the
        // receiver.
        if (bluetoothAdapter == null)
        {
            return;
        }

        // Any exception from unregistering is only logged, so unbinding and stopping the service
        // still run.
        try
        {
           LocalBroadcastManager.getInstance(this).unregisterReceiver(uartReceiver);
        }
        catch (Exception ignore)
        {
            Log.e("IxriVo", ignore.toString());
        }
        // Unbinds before stopSelf, using the same connection object that was passed to
        // bindService.
        unbindService(serviceConnection);
        uartService.stopSelf();
        uartService = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings)
        {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        Log.d("IxriVo", "onPause");
        super.onPause();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        Log.d("IxriVo", "onRestart");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.d("IxriVo", "onResume");
        // Runs on every return to the foreground, so turning Bluetooth off while away brings the
        // prompt back; a refusal finishes the activity through the REQUEST_ENABLE_BT case.
        if (!bluetoothAdapter.isEnabled())
        {
            Log.i("IxriVo", "onResume - BT not enabled yet");
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        Log.d("IxriVo", "onStop");
        super.onStop();
    }

    @Override
    public void onBackPressed()
    {
        // While connected, back sends the user to the home screen and leaves this activity and its
        // link alive. Otherwise a dialog asks before finishing, and the null negative listener
        // only dismisses it.
        if (state == UART_PROFILE_CONNECTED)
        {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
            logStatus("IxriVoBLE's running in background.\n             Disconnect to exit");
        }
        else {
            new AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(R.string.popup_title)
            .setMessage(R.string.popup_message)
            .setPositiveButton(R.string.popup_yes, new DialogInterface.OnClickListener()
            {
               public void onClick(DialogInterface dialog, int whichButton)
                 {
                       finish();
                 }
             })
                .setNegativeButton(R.string.popup_no, null)
                .show();
        }
    }



}
