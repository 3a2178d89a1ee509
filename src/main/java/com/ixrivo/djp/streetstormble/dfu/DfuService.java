/*
 * Returns Activity_Download_Dfu.class from its one override, a(), and adds nothing else to the
 * class it extends.
 */
package com.ixrivo.djp.streetstormble.dfu;

import android.app.Activity;

import com.ixrivo.djp.streetstormble.Activity_Download_Dfu;

/**
 * The DFU library's service, run for this app: a tap on its progress notification opens
 * Activity_Download_Dfu.
 */
public class DfuService extends a.a.a.a.a
{
    @Override
    protected Class<? extends Activity> a()
    {
        return Activity_Download_Dfu.class;
    }
}
