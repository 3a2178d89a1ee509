package a.a.a.a;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import java.util.function.Consumer;

/**
 * Stand-in for the DFU library's service base. It does one run on a worker thread, talking to
 * the StandardDevice at the intent's address, and calls the registered listeners (i) on the main
 * thread. A run shows progress notification 283, whose tap opens the subclass's target a().
 */
public abstract class a extends Service {
    private static final int NOTIFICATION_ID = 283;
    private static final int CHUNK = 20;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The activity that a tap on the progress notification opens. */
    protected abstract Class<? extends Activity> a();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String address = intent.getStringExtra("address");
        final byte[] data = intent.getByteArrayExtra("data");
        final int flag = intent.getIntExtra("flag", 0);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel("dfu", "DFU", NotificationManager.IMPORTANCE_LOW));
        PendingIntent target = PendingIntent.getActivity(this, 0, new Intent(this, a()), PendingIntent.FLAG_IMMUTABLE);
        manager.notify(NOTIFICATION_ID, new Notification.Builder(this, "dfu")
                .setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle(address)
                .setContentIntent(target).build());
        new Thread(() -> {
            run(address, data, flag);
            stopSelf(startId);
        }).start();
        return START_NOT_STICKY;
    }

    private void run(String address, byte[] data, int flag) {
        report(l -> l.a(address));
        StandardDevice device = StandardDevice.devices.get(address);
        if (device == null) {
            report(l -> l.a(address, 4096, 1, "Device not found"));
            return;
        }
        report(l -> l.b(address));
        if (flag == 1) {
            report(l -> l.a(device.revision, device.serial, 1));
            report(l -> l.a(device.revision, device.serial, 2));
            return;
        }
        report(l -> l.a(device.revision, device.serial, 0));
        synchronized (device) {
            device.image.reset();
        }
        long start = SystemClock.elapsedRealtime();
        long last = start;
        for (int offset = 0; offset < data.length; offset += CHUNK) {
            int length = Math.min(CHUNK, data.length - offset);
            device.receive(data, offset, length);
            long now = SystemClock.elapsedRealtime();
            float speed = (float) length / Math.max(1, now - last);
            float avgSpeed = (float) (offset + length) / Math.max(1, now - start);
            int percent = (offset + length) * 100 / data.length;
            last = now;
            report(l -> l.a(address, percent, speed, avgSpeed, 1, 1));
        }
        report(l -> l.f(address));
    }

    private void report(Consumer<f> call) {
        mainHandler.post(() -> {
            for (f listener : i.listeners) {
                call.accept(listener);
            }
        });
    }
}
