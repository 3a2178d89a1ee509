/*
 * Reacts to progress callbacks by updating Activity_Download_Dfu's static views and its progress
 * bar. One overload moves the bar and shows the percent. Another parses revision and serial
 * strings into a version and product code; in mode 2 it also fills the shared firmwareInfo and
 * posts delayed tasks that cancel the notification and load products. f shows completion and
 * starts a FinishRequestTask, while the error overload and g only cancel the notification after
 * 200 ms.
 */
package com.ixrivo.djp.streetstormble;

import android.app.NotificationManager;
import android.os.Handler;

class DfuProgressListener extends a.a.a.a.g
{
    final Activity_Download_Dfu activity;

    DfuProgressListener( Activity_Download_Dfu paramActivity_Download_Dfu){
        this.activity = paramActivity_Download_Dfu;
    }

    @Override
    public void a(String paramString) {}

    @Override
    public void a(String address, int percent, float speed, float avgSpeed, int currentPart, int partsTotal)
    {
        // Nothing is drawn while the activity has no progress bar. Once it has one, the bar leaves
        // indeterminate mode, and a percent of 42 shows as "42 %".
        if (activity.progressBar != null)
        {
            activity.progressBar.setIndeterminate(false);
            activity.progressBar.setProgress(percent);
            Activity_Download_Dfu.infoTextOne.setText(percent + " %");
            Activity_Download_Dfu.imagePhone.setBackgroundResource(R.drawable.phonewhitelong);
            Activity_Download_Dfu.imageDevice.setBackgroundResource(R.drawable.deviceblacklong);
        }
    }

    /**
     * On an error, only the notification is cancelled, after 200 ms; the views keep their last
     * progress.
     */
    @Override
    public void a(String address, int error, int errorType, String message)
    {
        // Handler() binds to the calling thread's looper, so this must run on a thread that has
        // one, such as the main thread.
        Handler localHandler = new Handler();
        NotificationCancelDelayTask localNotificationCancelDelayTask = new NotificationCancelDelayTask(this);
        localHandler.postDelayed(localNotificationCancelDelayTask, 200L);
    }

    @Override
    public void a(String revision, String serial, int mode)
    {
        // mode selects the action: 0 fills the info texts, 1 swaps the images, 2 stores
        // firmware info. Any other value is ignored.
        if (mode == 0)
        {
            Activity_Download_Dfu.progressDialog.hide();
            try
            {
                // Example: revision "V:1.2 X" splits into tokens ["V:1.2","X"], and splitting the
                // first at ':' gives version "1.2". A first token without ':' throws, and the
                // texts show "Unknown".
                String upperRevision = revision.toUpperCase();
                String upperSerial = serial.toUpperCase();
                String[] revisionTokens = upperRevision.split("\\s+");
                String[] versionParts = revisionTokens[0].split(":");
                upperSerial.getBytes("UTF-8");
                // The product code is characters 3 to 14 of the serial as given, not uppercased. A
                // serial shorter than 15 characters throws and falls through to "Unknown".
                String productCode = serial.substring(3, 15);
                Activity_Download_Dfu.deviceVersion = versionParts[1];
                Activity_Download_Dfu.infoTextThree.setText(versionParts[1]);
                Activity_Download_Dfu.infoTextFour.setText(productCode);
            } catch (Exception localException1)
            {
                Activity_Download_Dfu.infoTextThree.setText("Unknown");
                Activity_Download_Dfu.infoTextFour.setText("Unknown");
            }
            return;
        }
        if (mode == 1)
        {
            Activity_Download_Dfu.imagePhone.setBackgroundResource(R.drawable.phoneblacklong);
            Activity_Download_Dfu.imageDevice.setBackgroundResource(R.drawable.devicewhitelong);
            return;
        }
        if (mode == 2)
        {
            try
            {
                String upperRevision = revision.toUpperCase();
                String upperSerial = serial.toUpperCase();
                String[] revisionTokens = upperRevision.split("\\s+");
                String[] versionParts = revisionTokens[0].split(":");
                upperSerial.getBytes("UTF-8");
                String productCode = serial.substring(3, 15);
                // With three or more tokens, the second is appended: "V:1.2 B 7" becomes "1.2_B".
                if (revisionTokens.length >= 3)
                    versionParts[1] = (versionParts[1] + "_" + revisionTokens[1]);
                Activity_Download_Dfu.firmwareInfo.version = versionParts[1];
                Activity_Download_Dfu.firmwareInfo.revision = versionParts[1];
                Activity_Download_Dfu.firmwareInfo.productName = productCode;
                // The notification is cancelled after 100 ms and products load after 2000 ms, both
                // on this thread's looper.
                Handler localHandler1 = new Handler();
                CancelNotificationRunnable localCancelNotificationRunnable = new CancelNotificationRunnable(this);
                localHandler1.postDelayed(localCancelNotificationRunnable, 100L);
                Handler localHandler2 = new Handler();
                LoadProductsRunnable localLoadProductsRunnable = new LoadProductsRunnable(this);
                localHandler2.postDelayed(localLoadProductsRunnable, 2000L);
            } catch (Exception localException2)
            {
                Activity_Download_Dfu.infoTextThree.setText("Unknown");
                Activity_Download_Dfu.infoTextFour.setText("Unknown");
            }
        }
    }

    @Override
    public void b(String paramString) {}

    @Override
    public void c(String paramString) {}

    @Override
    public void d(String paramString) {}

    @Override
    public void e(String paramString) {}

    /**
     * Completion path: cancels the notification with id 283, shows "100 %" and the
     * download-complete text, sets both images to their black versions, then runs a
     * FinishRequestTask with no arguments.
     */
    @Override
    public void f(String paramString)
    {
        ((NotificationManager)activity.getSystemService("notification")).cancel(283);
        Activity_Download_Dfu.infoTextOne.setText("100 %");
        activity.infoText.setText(activity.getString(R.string.Download_complete));
        Activity_Download_Dfu.imagePhone.setBackgroundResource(R.drawable.phoneblacklong);
        Activity_Download_Dfu.imageDevice.setBackgroundResource(R.drawable.deviceblacklong);
        new FinishRequestTask(activity).execute(new Integer[0]);
    }

    /**
     * Like the error overload, this only schedules cancellation of notification 283 after 200 ms.
     */
    @Override
    public void g(String paramString)
    {
        Handler localHandler = new Handler();
        NotificationCancelTask localNotificationCancelTask = new NotificationCancelTask(this);
        localHandler.postDelayed(localNotificationCancelTask, 200L);
    }
}
