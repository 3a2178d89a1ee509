/*
 * Lets the user pick a Bluetooth device, builds a data image from firmware entries, and passes it
 * with the device address to dfuController before starting DfuService. onClickConnect either asks
 * for Bluetooth to be enabled (request 2) or opens DeviceListActivity (request 1), and
 * onActivityResult handles both codes. onClickDownload either opens a region picker or, on a later
 * click, filters the entries, remaps their links, encodes them with encodePackets and starts the
 * service. Views, the adapter, the progress dialog and firmwareInfo are static, so static methods
 * such as encodePackets can read firmwareInfo without an instance.
 */
package com.ixrivo.djp.streetstormble;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrivo.djp.streetstormble.dfu.DfuService;

public class Activity_Download_Dfu extends android.support.v7.app.AppCompatActivity {

    String responseText;
    String[] itemNames;
    TextView infoText;
    static TextView infoTextOne;
    static TextView infoTextTwo;
    static TextView infoTextThree;
    static TextView infoTextFour;
    /**
     * Handed to a.a.a.a.i.a in onResume and to a.a.a.a.i.b in onPause; the two calls must stay
     * paired.
     */
    private final a.a.a.a.f connectionListener = new DfuProgressListener(this);
    private static ImageView imageSignal;

    static ImageView imagePhone;
    static ImageView imageDevice;
    static ImageButton downloadButton;



    ProgressBar progressBar;
    /**
     * Full entry list. The linkIndex of each entry is an index into this array until
     * onClickDownload remaps it to a position in selectedEntries.
     */
    FirmwareEntry[] entries;
    /**
     * When false, the next download click with a nonzero database type shows the region picker
     * instead of transferring.
     */
    boolean dialogShown = false;
    private FirmwareEntry[] selectedEntries;
    static String deviceVersion;


    /**
     * Converts degrees to an integer with four decimal places. The small offset, signed like the
     * value, keeps values like x.xxxx5 from falling one unit short after truncation. Example:
     * 12.3456 gives 12345610 after scaling, then 123456 after dividing by 100. The cast truncates
     * toward zero.
     */
    public static int toFixedPoint(double value) {
        double scaled = (value + Math.copySign(0.00001, value)) * 1E6;
        int fixedPoint = (int) scaled;
        fixedPoint = fixedPoint / 100;
        return fixedPoint;
    }

    /**
     * Packs each entry into 10 bytes and pads the image with 0x7C to a multiple of 1024. A 4-byte
     * count header comes first unless the firmware version contains ORIGINAL. Example: 100 entries
     * give 4 + 1000 = 1004 bytes, rounded to 1024, so the last 20 bytes stay 0x7C. The method
     * reads the static firmwareInfo, so its version must be set before the call, and chunkList
     * must hold at least packets entries.
     */
    public static byte[] encodePackets(int packets, FirmwareEntry[] chunkList) {
        byte[] imageData;
        int imageIndex;
        int imageLength;

        if (firmwareInfo.getVersion().contains("ORIGINAL")) {
            imageLength = 0;
        } else {
            imageLength = 4;
        }
        imageLength = imageLength + 10 * packets;
        // Round up to the next multiple of 1024; an exact multiple such as 2048 is left as is.
        if (imageLength % 1024 != 0) {
            imageLength = imageLength + (1024 - (imageLength % 1024));
        }
        imageData = new byte[imageLength];

        // Every byte starts as 0x7C, so whatever the header and packets do not overwrite is
        // padding.
        for(imageIndex = 0; imageIndex < imageLength; imageIndex = imageIndex + 1) {
            imageData[imageIndex] = 0x7C;
        }
        if (firmwareInfo.getVersion().contains("ORIGINAL")) {
            imageIndex = 0;
        } else {
            imageIndex = 4;
            // The header holds the packet count, most significant byte first. For 300 packets the
            // four bytes are 0, 0, 1 and 44.
            imageData[0] = ((byte) ((packets & 0xFF000000) >> 24));
            imageData[1] = ((byte) ((packets & 0xFF0000) >> 16));
            imageData[2] = ((byte) ((packets & 0xFF00) >> 8));
            imageData[3] = ((byte) (packets & 0xFF));
        }
        for(int kk = 0; kk < packets; kk = kk + 1) {
            int term1;
            int term2;
            int term3;
            term1 = 0;
            // term1 holds the type from bit 27 and the low 22 bits of fixed-point latitude in bits
            // 5 to 26.
            term1 = term1 | (((int) chunkList[kk].getType()) << 27);
            term1 = term1 | (toFixedPoint(chunkList[kk].getLatitude()) & 0x003FFFFF) << 5;
            term2 = 0;
            // The low 17 bits of the fixed-point longitude land in bits 15 to 31 of term2. The
            // left shift discards the higher bits, which the next step puts into term3.
            term2 = term2 | (toFixedPoint(chunkList[kk].getLongitude()) << 15);
            // term3 adds longitude bits 17 to 21 in its low five bits, so longitude gets 22 bits
            // in all, like latitude. Example: 1234567 (123.4567 degrees) shifted right by 17 gives
            // 9, stored in bits 0 to 4.
            term3 = term1 | ((toFixedPoint(chunkList[kk].getLongitude()) >> 17) & 0x0000001F);
            // Direction goes in from bit 6, and the speed limit in tens from bit 2, so a limit of
            // 50 stores 5. These values are ORed in without masks, so direction must stay below
            // 512 and speedLimit / 10 below 16 or they spill into the next field.
            term2 = term2 | (((int) chunkList[kk].getDirection()) << 6);
            term2 = term2 | ((((int) chunkList[kk].getSpeedLimit()) / 10) << 2);
            // Each packet writes its bytes in a fixed mixed order: term2 bits 16-23, term2 bits
            // 0-7, term3 bits 24-31, link index high byte, term3 bits 8-15, term2 bits 8-15, term2
            // bits 24-31, link index low byte, term3 bits 0-7, term3 bits 16-23. Only the low 16
            // bits of the link index are kept.
            imageData[imageIndex++] = ((byte) ((term2 & 0x00FF0000) >> 16));
            imageData[imageIndex++] = ((byte) (term2 & 0x000000FF));
            imageData[imageIndex++] = ((byte) ((term3 & 0xFF000000) >> 24));
            imageData[imageIndex++] = ((byte) ((((int) chunkList[kk].getLinkIndex()) & 0x0000FF00) >> 8));
            imageData[imageIndex++] = ((byte) ((term3 & 0x0000FF00) >> 8));
            imageData[imageIndex++] = ((byte) ((term2 & 0x0000FF00) >> 8));
            imageData[imageIndex++] = ((byte) ((term2 & 0xFF000000) >> 24));
            imageData[imageIndex++] = ((byte) (((int) chunkList[kk].getLinkIndex()) & 0x000000FF));
            imageData[imageIndex++] = ((byte) (term3 & 0x000000FF));
            imageData[imageIndex++] = ((byte) ((term3 & 0x00FF0000) >> 16));
        }
        return imageData;

    }

    byte[] databaseImage;
    /**
     * Static so the static encodePackets can read its version. Its region names, region count and
     * database type also drive onClickDownload.
     */
    static FirmwareInfo firmwareInfo = new FirmwareInfo();     // pointer to firmware info class
    byte[] imageData;
    String[] databaseLines;
    String[] headerTokens;
    byte[] encodedData;

    private static String deviceAddress = null;
    /**
     * Only the value 20 makes Back go to the home screen; any other value asks for confirmation
     * first.
     */
    private static int deviceMode = 21;
    private static UartService uartService = new UartService();       // Service
    private String fileName;           // actual name of file
    private String checksum;
    private static BluetoothDevice mDevice = null;                      // Bluetooth device from Scaner
    private static BluetoothAdapter mBtAdapter = null;                  // Bluetooth Adaptor
    private int transferMode;
    public a.a.a.a.h dfuController;                     // Dfu Controller
    /**
     * One flag per picker row: regionCount regions followed by the two exclude options.
     */
    boolean[] selectedItems;
    /**
     * Sizes selectedEntries and gives the packet count. Zero makes the next click reopen the
     * picker.
     */
    int selectedCount = 0;
    int choiceCount = 0;
    int baseAddress = 0;
    int dataLength = 0;
    static ListView contentListView;
    static DeviceListAdapter2 deviceAdapter;
    static ProgressDialog progressDialog;

    private Uri packetUri;
    private Uri initUri;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request codes match those used in onClickConnect and onResume: 1 for the device list, 2
        // for enabling Bluetooth.
        switch (requestCode)
        {
            case 1:
                //When the DeviceListActivity return, with the selected device address
                if (resultCode == Activity.RESULT_OK && data != null)
                {
                    // Stored statically, so later download clicks build their controller from the
                    // same address.
                    deviceAddress = data.getStringExtra(BluetoothDevice.EXTRA_DEVICE);
                    data.getStringExtra(BluetoothDevice.EXTRA_NAME);
                    final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    mDevice = adapter.getRemoteDevice(deviceAddress);
                    Log.d("IxriVo", "... onActivityResultdevice.address==" + mDevice + "mserviceValue" + uartService);

                    // onClickDownload shows this same dialog, so a device must be chosen here
                    // before any download click.
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setMessage(getString(R.string.Connecting));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    // Initialize dfu controller
                    dfuController = new a.a.a.a.h(deviceAddress).a("test").a(false);
                    transferMode = 4;
                    if(transferMode != 0) {
                        // Before any database is chosen, the controller gets a 51200-byte image
                        // filled with 0x17, with dataLength set to match. The fifth argument is 1
                        // here, where the download clicks pass 0.
                        dataLength = 51200;
                        imageData = new byte[51200];
                        for(int kk = 0; kk < 51200; kk = kk + 1) {
                            imageData[kk] = 0x17;
                        }
                        dfuController.a(imageData, dataLength, 122880, baseAddress, 1, 0, 0);
                        dfuController.a(transferMode, initUri, fileName).a(packetUri, checksum);

                    }

                    // The service starts last, after the image and file arguments have been set on
                    // dfuController.
                    dfuController.a(this, DfuService.class);
                }
                break;
            case 2:
                // When the request to enable Bluetooth returns
                if (resultCode != Activity.RESULT_OK) {
                    // User did not enable Bluetooth or an error occurred
                    Log.d("IxriVo", "BT not enabled");
                    // Without Bluetooth the activity cannot connect, so it closes.
                    finish();
                }
                break;
            default:
                Log.e("IxriVo", "wrong request code");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (deviceMode == 20) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else {
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
            dialogBuilder.setTitle(R.string.popup_title);
            dialogBuilder.setMessage(R.string.popup_message);
            // Yes goes to DismissClickListener; No only closes the dialog.
            dialogBuilder.setPositiveButton(R.string.popup_yes, new DismissClickListener(this));
            dialogBuilder.setNegativeButton(R.string.popup_no, null);
            dialogBuilder.show();
        }
    }


    public void onClickConnect(View v) {          // When the connect button is ckicked
        // mBtAdapter is set in onCreate, which finishes the activity when it is null.
        if (!mBtAdapter.isEnabled()) {
            Log.i("IxriVo", "onClick - BT not enabled yet");
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, 2);
        } else {
            Intent newIntent = new Intent(Activity_Download_Dfu.this, DeviceListActivity.class);
            startActivityForResult(newIntent, 1);
        }
    }

    // Start Download Method
    public void onClickDownload(View v) {
        // A click while DfuService is still listed as running is ignored, so this method does not
        // start a second transfer.
        if (isDfuServiceRunning()) {
            // Do nothing if true....  We are already doing the dfu....
        } else {
            infoText.setText(getString(R.string.Please_wait));
            if (firmwareInfo.getDatabaseType() != 0) {
                // With no region picked, force the picker to show again.
                if(this.selectedCount == 0) {
                    dialogShown = false;
                }
                if(!dialogShown) {
                    // let the user pick the databases to transfer
                    selectedCount = 0;
                    // Two extra rows after the regions hold the exclude options. Example: with 3
                    // regions, rows 0 to 2 are regions, row 3 excludes type 0 entries and row 4
                    // excludes type 9 entries.
                    itemNames = new String[firmwareInfo.regionCount+2];
                    for(int i=0; i<firmwareInfo.regionCount; i++){
                        itemNames[i] = firmwareInfo.regionNames[i];
                    }
                    firmwareInfo.setExcludeStIndex(firmwareInfo.regionCount);
                    firmwareInfo.setExcludeFakeIndex(firmwareInfo.regionCount+1);
                    itemNames[firmwareInfo.getExcludeStIndex()] = getString(R.string.Exclude_ST);
                    itemNames[firmwareInfo.getExcludeFakeIndex()] = getString(R.string.Exclude_FAKE);
                    // All flags start false, so nothing is selected when the picker opens.
                    selectedItems = new boolean[firmwareInfo.regionCount+2];
                    for(int i=0; i<firmwareInfo.regionCount+2; i++){
                        selectedItems[i] = false;
                    }
                    android.support.v4.app.FragmentManager manager = getSupportFragmentManager();
                    // The fragment gets this activity. The transfer branch below runs only on a
                    // later click with dialogShown true.
                    DatabaseSelectDialogFragment dialog = new DatabaseSelectDialogFragment(this);
                    dialog.show(manager, "IxriVo");

                } else {
                    progressDialog.show();
                    // Reset so the click after this transfer shows the picker again.
                    dialogShown = false;
                    contentListView.getChildAt(1);
                    downloadButton.setVisibility(View.INVISIBLE);
                    dfuController = new a.a.a.a.h(deviceAddress).a("test").a(false);
                    transferMode = 4;
                    if(transferMode != 0) {
                        try {
                            // selectedCount sizes the array, so it must be at least the number of
                            // entries that pass the filter. An overflow ends the loop and is
                            // swallowed by the empty catch.
                            this.selectedEntries = new FirmwareEntry[this.selectedCount];
                            int mEntryOut = 0;
                            // collect the entries of the selected regions, skipping excluded types
                            for (int mEntry = 0; mEntry < this.entries.length; mEntry++) {
                                TargetInRef:
                                for (int targetIdx = 0; targetIdx < firmwareInfo.regionCount; targetIdx++) {
                                    if (0 == this.entries[mEntry].regionName.compareTo(firmwareInfo.regionNames[targetIdx])) {
                                        if (this.selectedItems[targetIdx] ) {
                                            if ((this.selectedItems[firmwareInfo.getExcludeStIndex()] && this.entries[mEntry].type == 0)     || this.selectedItems[firmwareInfo.getExcludeFakeIndex()] && this.entries[mEntry].type == 9){
                                                    continue;
                                            } else {
                                                this.selectedEntries[mEntryOut] = new FirmwareEntry();
                                                this.selectedEntries[mEntryOut++] = this.entries[mEntry];
                                                break TargetInRef;
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) { }

                        // remap each link from the full entry list to the index within the selection
                        int matchcount = 0;
                        // Links point into the full entries array. Each link is replaced by the
                        // position of the selected entry with exactly the same latitude and
                        // longitude, and the first match wins. Example: a link to entries[40]
                        // whose coordinates equal those of selectedEntries[7] becomes 7. 0xFFFF
                        // marks no link and is left as is, as is a link whose target was not
                        // selected.
                        for(int i=0; i < selectedCount; i++){
                            if (this.selectedEntries[i].getLinkIndex() != 0xFFFF) {
                                double subLat = this.entries[(int) this.selectedEntries[i].getLinkIndex()].latitude;
                                double subLon = this.entries[(int) this.selectedEntries[i].getLinkIndex()].longitude;
                                for (int j=0; j < selectedCount; j++) {
                                    if( (subLat == this.selectedEntries[j].latitude) && (subLon == this.selectedEntries[j].longitude))
                                    {
                                        this.selectedEntries[i].linkIndex = j;
                                        matchcount++;
                                        break;
                                    }
                                }
                            }
                        }


                        encodedData = encodePackets(selectedCount, this.selectedEntries);
                        // Here dataLength holds the entry count, not the byte length of
                        // encodedData.
                        dataLength = selectedCount;
                        dfuController.a(encodedData, dataLength, 122880, baseAddress, 0, firmwareInfo.getDatabaseType(), selectedCount);
                        dfuController.a(transferMode, initUri, fileName).a(packetUri, checksum);

                    }

                    dfuController.a(this, DfuService.class);

                }
            } else {
                // The database type 0 path skips both the picker and the encoder.
                progressDialog.show();
                contentListView.getChildAt(1);
                downloadButton.setVisibility(View.INVISIBLE);
                dfuController = new a.a.a.a.h(deviceAddress).a("test").a(false);
                transferMode = 4;
                if(transferMode != 0) {
                    // With database type 0, databaseImage is sent unchanged together with the entry
                    // count from firmwareInfo.
                    dfuController.a(databaseImage, dataLength, 122880, baseAddress, 0, firmwareInfo.getDatabaseType(), firmwareInfo.getEntryCount());
                    dfuController.a(transferMode, initUri, fileName).a(packetUri, checksum);
                }

                dfuController.a(this, DfuService.class);
            }
            // Shown on both paths once the service has been started.
            infoText.setText(getString(R.string.Updating_device_please_wait));

        }
    }


    /**
     * Scans all running services for one whose class name equals DfuService's.
     */
    private boolean isDfuServiceRunning() {
        final ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (DfuService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, while setFeatureInt
        // for the custom title must come after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity__download__dfu);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);


        imageSignal = (ImageView) findViewById(R.id.imageSignal);
        imagePhone = (ImageView) findViewById(R.id.imagePhone);
        imageDevice = (ImageView) findViewById(R.id.imageDevice);
        infoText = (TextView) findViewById(R.id.txt_info);
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        // Calling finish inside onCreate skips onResume, which reads mBtAdapter.
        if (mBtAdapter == null) {
            // Device does not support Bluetooth
            Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
            finish();
        } else {
            //now ready the list view and the adapter...
            contentListView = (ListView) findViewById(R.id.ContentListView);
            deviceAdapter = new DeviceListAdapter2(this);
            contentListView.setAdapter(deviceAdapter);
            contentListView.setOnItemClickListener(new DatabaseItemClickListener(this));
            Resources resources = getResources();
            // Two rows are added only to an empty adapter, the connected device and the latest GPS
            // database version, each with placeholder values.
            if (deviceAdapter.getCount() == 0) {

                deviceAdapter.addItem(new DeviceListItem(resources.getDrawable(R.drawable.upgrade), getString(R.string.Connected_Device),
                        "", "",
                        "null",
                        "null",
                        "null"));
                deviceAdapter.addItem(new DeviceListItem(resources.getDrawable(R.drawable.poi), getString(R.string.Latest_GPS_DB_version),
                        "", " ",
                        "null",
                        "null",
                        "null"));

            }
            contentListView.setAdapter(deviceAdapter);
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity__download__dfu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        a.a.a.a.i.b(this, connectionListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Bluetooth is checked on every resume. Declining the request makes onActivityResult close
        // the activity.
        a.a.a.a.i.a(this, connectionListener);
        if (!mBtAdapter.isEnabled()) {
            Log.i("IxriVo", "onResume - BT not enabled yet");
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, 2);
        }
    }
}
