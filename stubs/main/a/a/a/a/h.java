package a.a.a.a;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the DFU library's initiator: collects the settings of one run and starts the
 * service (a subclass of a) with all of them in the intent.
 */
public class h {
    private final Intent settings = new Intent();

    public h(String address) {
        settings.putExtra("address", address);
    }

    public h a(String name) {
        settings.putExtra("name", name);
        return this;
    }

    public h a(boolean keepBond) {
        settings.putExtra("keepBond", keepBond);
        return this;
    }

    /** flag 1 asks the device for its revision and serial; flag 0 sends data to it. */
    public h a(byte[] data, int length, int size, int baseAddress, int flag, int databaseType, int count) {
        settings.putExtra("data", data).putExtra("length", length).putExtra("size", size)
                .putExtra("baseAddress", baseAddress).putExtra("flag", flag)
                .putExtra("databaseType", databaseType).putExtra("count", count);
        return this;
    }

    public h a(int fileType, Uri initUri, String initPath) {
        settings.putExtra("fileType", fileType).putExtra("initUri", initUri).putExtra("initPath", initPath);
        return this;
    }

    public h a(Uri fileUri, String filePath) {
        settings.putExtra("fileUri", fileUri).putExtra("filePath", filePath);
        return this;
    }

    public ComponentName a(Context context, Class<? extends a> service) {
        return context.startService(new Intent(settings).setClass(context, service));
    }
}
