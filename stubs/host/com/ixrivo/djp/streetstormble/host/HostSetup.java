package com.ixrivo.djp.streetstormble.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.ixrivo.djp.streetstormble.UartService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part that Android does for the app and Robolectric does not: a phone with Bluetooth
 * LE switched on, and UartService created when the app binds it.
 */
public class HostSetup {
    public static UartService start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        UartService service = Robolectric.setupService(UartService.class);
        // Unlike Android, which hands onBind the bind intent when binding, this calls onBind once
        // beforehand, with null.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UartService.class),
                service.onBind(null));
        return service;
    }
}
