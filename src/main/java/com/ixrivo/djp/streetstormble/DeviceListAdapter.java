/*
 * Gives the device list's ListView one row per BluetoothDevice, reusing recycled rows and filling
 * in the address, name, bond label and signal strength. The list passed in is stored, not copied,
 * so devices added to it elsewhere appear once the list refreshes. The RSSI for each row comes
 * from the activity's rssiByAddress map, keyed by address.
 */
package com.ixrivo.djp.streetstormble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

class DeviceListAdapter extends BaseAdapter
{
    Context context;
    List<BluetoothDevice> devices;
    LayoutInflater inflater;
    final DeviceListActivity activity;

    public DeviceListAdapter(DeviceListActivity paramDeviceListActivity, Context paramContext, List<BluetoothDevice> paramList)
    {
        super();
        this.activity = paramDeviceListActivity;
        this.context = paramContext;
        this.inflater = LayoutInflater.from(paramContext);
        this.devices = paramList;
    }

    @Override
    public int getCount()
    {
        return this.devices.size();
    }

    @Override
    public Object getItem(int paramInt)
    {
        return this.devices.get(paramInt);
    }

    @Override
    public long getItemId(int paramInt)
    {
        // The id is just the position, so a row's id changes when devices are inserted ahead of
        // it.
        return paramInt;
    }

    @Override
    public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
    {
        ViewGroup localObject;
        // A null convertView inflates device_element; a recycled row is reused, and its fields are
        // set again below.
        if (paramView != null)
            localObject = (ViewGroup)paramView;
        else
            localObject = (ViewGroup)inflater.inflate(R.layout.device_element, null);
        BluetoothDevice localBluetoothDevice = this.devices.get(paramInt);

        TextView localTextView1 = (TextView)localObject.findViewById(R.id.address);
        TextView localTextView2 = (TextView)localObject.findViewById(R.id.name);
        TextView localTextView3 = (TextView)localObject.findViewById(R.id.paired);
        TextView localTextView4 = (TextView)localObject.findViewById(R.id.rssi);
        localTextView4.setVisibility(View.VISIBLE);
        // The map must hold an entry for every listed address, because a missing key unboxes null
        // and throws. The int is narrowed to a byte: a reading of -60 stays -60, while 200 becomes
        // -56.
        byte rssiVal = (byte)((Integer)activity.rssiByAddress.get(localBluetoothDevice.getAddress())).intValue();
        // A zero reading skips setting the text.
        if (rssiVal != 0)
        {
            localTextView4.setText("Rssi = " + String.valueOf(rssiVal));
        }
        localTextView2.setText(localBluetoothDevice.getName());
        localTextView1.setText(localBluetoothDevice.getAddress());
        // Only bonded devices show the paired label.
        if (localBluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED)
        {
            Log.i("DeviceListActivity", "device::" + localBluetoothDevice.getName());
            localTextView3.setVisibility(View.VISIBLE);
            localTextView2.setTextColor(Color.WHITE);
            localTextView1.setTextColor(Color.WHITE);
            localTextView3.setTextColor(Color.GRAY);
            localTextView3.setText(R.string.paired);
            localTextView4.setVisibility(View.VISIBLE);
            localTextView4.setTextColor(Color.WHITE);
        }
        else
        {
            localTextView2.setTextColor(Color.WHITE);
            localTextView1.setTextColor(Color.WHITE);
            // Unbonded rows hide the paired label with GONE, so it takes no space in the row.
            localTextView3.setVisibility(View.GONE);
            localTextView4.setVisibility(View.VISIBLE);
            localTextView4.setTextColor(Color.WHITE);
        }
        return localObject;
    }
}
