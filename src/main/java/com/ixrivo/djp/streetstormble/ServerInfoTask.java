/*
 * Downloads the database listing over HTTP into the activity's databaseInfo, splits it into lines
 * and sends three setup commands to the device, all on a background thread. Afterwards, on the UI
 * thread, showConnectResult fills the empty list with a connected-device row and a latest-database
 * row. It then parses the header line into databaseVersion, which FirmwareDownloadTask later
 * sends. Any error in that step, including having no lines because the fetch failed, shows the
 * check-your-connection message.
 */
package com.ixrivo.djp.streetstormble;

import android.content.res.Resources;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class ServerInfoTask extends AsyncTask<Integer, Integer, Integer> {
    final Activity_Download_Real activity;

    ServerInfoTask(Activity_Download_Real activity) {
        this.activity = activity;
    }

    protected Integer fetchDeviceList(Integer... params) {
        try {
            // The server.url system property can replace the base address. The read and connect
            // timeouts are both 5 seconds.
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(System.getProperty("server.url", "http://203.0.113.10") + "/str_database/info/AndroidBT").openConnection();
            urlConnection.setReadTimeout(5000);
            urlConnection.setConnectTimeout(5000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(false);
            urlConnection.connect();
            // On any other status databaseInfo keeps its earlier value. If it was never set, the
            // split throws, the commands are skipped and the exception is swallowed.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = urlConnection.getInputStream();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int bytesRead;
                // The whole body is collected and then decoded with the platform default charset.
                while ((bytesRead = inputStream.read(buffer)) > 0) {
                    byteArrayOutputStream.write(buffer, 0, bytesRead);
                }
                byte[] bytes = byteArrayOutputStream.toByteArray();
                activity.databaseInfo = new String(bytes);
            }
            urlConnection.disconnect();
            activity.databaseLines = activity.databaseInfo.split("\r\n");

            // SignalUpdater handles the replies to these commands, filling dongleIdentity and
            // keyBytes while waitingForReply is true.
            Activity_Download_Real.sendCommand((byte)0xa8, -1, true);
            Activity_Download_Real.sendCommand((byte)0xa2, -1, true);
            Activity_Download_Real.sendCommand((byte)0xc6, -1, true);
        }
        catch (Exception e) {}
        return 0;
    }

    protected void showConnectResult(Integer result) {
        Resources resources = activity.getResources();
        try {
            // Rows are added only to an empty adapter, so running the task again does not
            // duplicate them.
            if (Activity_Download_Real.listAdapter.getCount() == 0) {
                // Only the first space-separated word of the device name is shown.
                String[] parts = Activity_Download_Real.dongleIdentity[Activity_Download_Real.nameIndex].split(" ");
                Activity_Download_Real.listAdapter.addItem(new DeviceListItem(resources.getDrawable(R.drawable.upgrade), activity.getString(R.string.Connected_Device), activity.getString(R.string.device) + parts[0], activity.getString(R.string.version) + Activity_Download_Real.dongleIdentity[Activity_Download_Real.versionIndex], "null", "null", "null"));
                Activity_Download_Real.listAdapter.addItem(new DeviceListItem(resources.getDrawable(R.drawable.poi), activity.getString(R.string.Latest_GPS_DB_version), activity.databaseLines[0], "0%", "nusl", "null", "nusl"));
            }

            Activity_Download_Real.contentList.setAdapter(Activity_Download_Real.listAdapter);
            activity.statusText.setText(activity.getString(R.string.ConnectDevice_Success));

            activity.headerTokens = activity.databaseLines[0].split(" ");
            // The first token of the header, with hyphens removed, must parse as an int. A header
            // starting "12-34 abc" gives 1234, and a non-numeric token falls into the catch.
            activity.databaseVersion = Integer.parseInt(activity.headerTokens[0].replace("-", ""));
        } catch (Exception e) {
            activity.statusText.setText(activity.getString(R.string.Please_check_your_internet_connection));
        }
    }

    protected void onPreExecute() {
        activity.statusText.setText(activity.getString(R.string.ConnectToServer));
    }

    protected Integer doInBackground(Integer... params) {
        return fetchDeviceList(params);
    }

    protected void onPostExecute(Integer result) {
        showConnectResult(result);
    }
}
