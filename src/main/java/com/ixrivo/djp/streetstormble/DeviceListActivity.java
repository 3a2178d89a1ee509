/*
 * Lets the user pick a Bluetooth Low Energy device. onCreate checks for BLE support, gets the
 * adapter and calls populateList, which creates the device list, its adapter and an RSSI map, then
 * starts a scan. ScanCallback passes each result to addDevice, which appends addresses not seen
 * before and records the latest signal strength for every address. setScanning either starts the
 * scan with a 10 second StopScanTask or stops it, and switches the button label between cancel and
 * scan. onPause, onStop and onDestroy all stop the scan, and row clicks go to
 * DeviceItemClickListener.
 */
package com.ixrivo.djp.streetstormble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceListActivity extends Activity
{
    private DeviceListAdapter deviceAdapter;
    private TextView emptyText;

    BluetoothAdapter bluetoothAdapter;
     boolean scanning;
    /**
     * Raw types: devices holds BluetoothDevice objects and rssiByAddress maps address strings to
     * Integer RSSI values. Both are created in populateList, so addDevice must not run before it.
     */
    List devices;
    Map rssiByAddress;
    private Handler scanHandler;
    private ServiceConnection serviceConnection = null;

    /*
    Create a constructor to be used with startLeScan()
     */
    BluetoothAdapter.LeScanCallback scanCallback = new ScanCallback(this);

    /*
    Build and set up the activity screen
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.d("DeviceListActivity", "onCreate");

        // Set up the Activity as required
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
        setContentView(R.layout.device_list);
        WindowManager.LayoutParams windowParams = getWindow().getAttributes();
        windowParams.gravity = Gravity.TOP;
        windowParams.y = 200;

        // Created on the main thread, so the posted StopScanTask also runs there.
        scanHandler = new Handler();
        /*
        Get Bluetooth          Check the Device can support Bluetooth Low Energy
         */
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
        {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }

        /*
        Initializes a bluetoothAdapter so we can fly.
         */
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        /*
        Checks if Bluetooth is supported on the device.
         */
        if (bluetoothAdapter == null)
        {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }
        else
        {
            populateList();
            emptyText = (TextView) findViewById(R.id.empty);
            // set a listener for cancel button clicks
            Button cancelButton = (Button) findViewById(R.id.btn_cancel);
            cancelButton.setOnClickListener(new CancelScanClickListener(this));
        }
    }

    /*
     Method for Initializing the Device List
      */

    private AdapterView.OnItemClickListener itemClickListener = new DeviceItemClickListener(this);

    private void populateList()
    {
        Log.d("DeviceListActivity", "populateList");
        /*
        Initialize device list container
         */
        devices = new ArrayList<BluetoothDevice>();
        // The adapter gets the devices list itself, so entries added in addDevice appear after
        // notifyDataSetChanged.
        deviceAdapter = new DeviceListAdapter(this, this, devices);
        rssiByAddress = new HashMap<String, Integer>();
        ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
        newDevicesListView.setAdapter(deviceAdapter);
        newDevicesListView.setOnItemClickListener(itemClickListener);

        setScanning(true);
    }


    /*
        Used by the ScanCallback to pass back list of devices
     */
    final void addDevice(BluetoothDevice device, int rssi)
    {
        boolean deviceFound = false;

        // Addresses are compared as strings in a linear search, one pass per scan result.
        for (Object listItem : devices)
        {
            BluetoothDevice nextDevice = (BluetoothDevice)listItem;
            if (nextDevice.getAddress().equals(device.getAddress()))
            {
                deviceFound = true;
                break;
            }
        }
        // The RSSI is updated for repeat sightings too, so the map holds the latest reading while
        // list order stays by first sighting.
        rssiByAddress.put(device.getAddress(), rssi);
        if (!deviceFound)
        {
            devices.add(device);
            // The empty-list text is hidden once the first device is added.
            emptyText.setVisibility(View.GONE);
            deviceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Start or stop the scan
     **/
    final void setScanning(boolean start)
    {
        Button cancelButton = (Button)findViewById(R.id.btn_cancel);
        if (start)
        {
            // stop the scan again after a timeout
            scanHandler.postDelayed(new StopScanTask(this, cancelButton), 10000);
            scanning = true;
            bluetoothAdapter.startLeScan(scanCallback);
            cancelButton.setText(R.string.cancel);

        }
        else
        {
            scanning = false;
            bluetoothAdapter.stopLeScan(scanCallback);
            cancelButton.setText(R.string.scan);
        }
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Without an adapter onCreate finished at once and no scan was started.
        if (bluetoothAdapter != null)
        {
            bluetoothAdapter.stopLeScan(scanCallback);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Also resets the button label to scan, so the user can start a new scan on return.
        setScanning(false);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        bluetoothAdapter.stopLeScan(scanCallback);
    }
}
