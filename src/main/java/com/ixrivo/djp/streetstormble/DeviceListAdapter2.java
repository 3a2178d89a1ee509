/*
 * Adapter over DeviceListItem rows drawn as ListItemView. addItem appends items and nothing
 * removes them. getView either builds a new ListItemView from the item or refreshes a recycled
 * one.
 */
package com.ixrivo.djp.streetstormble;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter2 extends BaseAdapter
{
    private List items = new ArrayList<>();
    private Context context;

    public DeviceListAdapter2(Context ctx)
    {
        this.context = ctx;
    }

    public void addItem(DeviceListItem item)
    {
        this.items.add(item);
    }

    @Override
    public int getCount()
    {
        return this.items.size();
    }

    @Override
    public Object getItem(int arg0)
    {
        return this.items.get(arg0);
    }

    @Override
    public long getItemId(int arg0)
    {
        return arg0;
    }

    @Override
    public View getView(int arg0, View arg1, ViewGroup arg2){
        ListItemView localListItemView;
        if (arg1 == null) {
            localListItemView = new ListItemView(this.context, ((DeviceListItem)this.items.get(arg0)));
        } else {
            // A recycled view gets only the icon and the first three texts again. Its button,
            // progress bar and fourth text keep the visibility set when it was built for another
            // item.
            localListItemView = (ListItemView)arg1;
            localListItemView.setIcon(((DeviceListItem)this.items.get(arg0)).getIcon());
            localListItemView.setText(0, ((DeviceListItem)this.items.get(arg0)).getText(0));
            localListItemView.setText(1, ((DeviceListItem)this.items.get(arg0)).getText(1));
            localListItemView.setText(2, ((DeviceListItem)this.items.get(arg0)).getText(2));
        }
        return localListItemView;
    }
}
