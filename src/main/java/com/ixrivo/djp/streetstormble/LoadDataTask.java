/*
 * Fetches the product and its database from the server in four GET requests, then installs the
 * result into the Dfu screen. onPreExecute shows a connecting message. doInBackground runs the
 * requests in a fixed order, each one setting firmwareInfo fields that the next URL uses.
 * onPostExecute then parses the last reply on the UI thread and fills the list rows. The two
 * stages communicate only through the activity's responseText, and a null value there, left by any
 * failed step, sends applyLoadedData into its catch to show the internet error.
 */
package com.ixrivo.djp.streetstormble;

import android.os.AsyncTask;
import android.util.Base64;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class LoadDataTask extends AsyncTask<Integer, Void, Integer> {

    final Activity_Download_Dfu activity;

    LoadDataTask(final Activity_Download_Dfu activity) {
        super();
        this.activity = activity;
    }

    protected Integer doInBackground(final Integer... array) {
        return this.fetchAllData(array);
    }

    /**
     * Always returns 0; success shows only as responseText holding the raw database text on
     * return. Each request uses 5000 ms connect and read timeouts.
     */
    protected Integer fetchAllData(final Integer... array) {
        try {
            final HttpURLConnection httpURLConnection = (HttpURLConnection)new URL(System.getProperty("server.url", "http://203.0.113.1") + "/str_products/info/" + Activity_Download_Dfu.firmwareInfo.getProductName()).openConnection();
            httpURLConnection.setReadTimeout(5000);
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(false);
            httpURLConnection.connect();
            // A non-200 reply skips this block, leaving the product name and type as they were.
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                final InputStream inputStream = httpURLConnection.getInputStream();
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                final byte[] b = new byte[1024];
                // read returns -1 at end of stream, which ends the loop; the body is gathered
                // whole because the Base64 decode below needs the complete text.
                while (true) {
                    final int read = inputStream.read(b);
                    if (read <= 0) {
                        break;
                    }
                    byteArrayOutputStream.write(b, 0, read);
                }
                this.activity.responseText = new String(byteArrayOutputStream.toByteArray());
                this.activity.responseText = new String(Base64.decode(this.activity.responseText, Base64.DEFAULT));
                // The decoded reply is a $-separated record, and the character class keeps $ from
                // acting as a regex anchor. Field 21 must exist, or the
                // ArrayIndexOutOfBoundsException ends the whole load through the catch.
                final String[] split = this.activity.responseText.split("[$]");
                Activity_Download_Dfu.firmwareInfo.setProductName(split[21]);
                // The type is judged from the description already stored, since this run's
                // description is only fetched by the next request.
                if (Activity_Download_Dfu.firmwareInfo.getDescription().contains("ORIGINAL")) {
                    Activity_Download_Dfu.firmwareInfo.setType(1);
                }
                else {
                    Activity_Download_Dfu.firmwareInfo.setType(0);
                }
            }
            httpURLConnection.disconnect();
            // Built after the first request, so it uses the product name taken from field 21, with
            // _android appended.
            final HttpURLConnection httpURLConnection2 = (HttpURLConnection)new URL(System.getProperty("server.url", "http://203.0.113.1") + "/str_database/get_id/" + Activity_Download_Dfu.firmwareInfo.getProductName() + "_android").openConnection();
            httpURLConnection2.setReadTimeout(5000);
            httpURLConnection2.setConnectTimeout(5000);
            httpURLConnection2.setRequestMethod("GET");
            httpURLConnection2.setDoInput(true);
            httpURLConnection2.setDoOutput(false);
            httpURLConnection2.connect();
            if (httpURLConnection2.getResponseCode() == HttpURLConnection.HTTP_OK) {
                final InputStream inputStream2 = httpURLConnection2.getInputStream();
                final ByteArrayOutputStream byteArrayOutputStream2 = new ByteArrayOutputStream();
                final byte[] b2 = new byte[1024];
                while (true) {
                    final int read2 = inputStream2.read(b2);
                    if (read2 <= 0) {
                        break;
                    }
                    byteArrayOutputStream2.write(b2, 0, read2);
                }
                this.activity.responseText = new String(byteArrayOutputStream2.toByteArray());
                this.activity.responseText = new String(Base64.decode(this.activity.responseText, Base64.DEFAULT));
                Activity_Download_Dfu.firmwareInfo.setDescription(this.activity.responseText);
            }
            httpURLConnection2.disconnect();
            final HttpURLConnection httpURLConnection3 = (HttpURLConnection)new URL(System.getProperty("server.url", "http://203.0.113.1") + "/str_database/countries").openConnection();
            httpURLConnection3.setReadTimeout(5000);
            httpURLConnection3.setConnectTimeout(5000);
            httpURLConnection3.setRequestMethod("GET");
            httpURLConnection3.setDoInput(true);
            httpURLConnection3.setDoOutput(false);
            httpURLConnection3.connect();
            if (httpURLConnection3.getResponseCode() == HttpURLConnection.HTTP_OK) {
                final InputStream inputStream3 = httpURLConnection3.getInputStream();
                final ByteArrayOutputStream byteArrayOutputStream3 = new ByteArrayOutputStream();
                final byte[] b3 = new byte[1024];
                while (true) {
                    final int read3 = inputStream3.read(b3);
                    if (read3 <= 0) {
                        break;
                    }
                    byteArrayOutputStream3.write(b3, 0, read3);
                }
                this.activity.responseText = new String(byteArrayOutputStream3.toByteArray());
                this.activity.responseText = new String(Base64.decode(this.activity.responseText, Base64.DEFAULT));
                // The decoded countries text is handed to firmwareInfo.parse, and the next URL
                // reads getProductId only after this call has run.
                Activity_Download_Dfu.firmwareInfo.parse(this.activity.responseText);
            }
            httpURLConnection3.disconnect();
            final HttpURLConnection httpURLConnection4 = (HttpURLConnection)new URL(System.getProperty("server.url", "http://203.0.113.1") + "/str_database/get_database/" + Activity_Download_Dfu.firmwareInfo.getProductId()).openConnection();
            httpURLConnection4.setReadTimeout(5000);
            httpURLConnection4.setConnectTimeout(5000);
            httpURLConnection4.setRequestMethod("GET");
            httpURLConnection4.setDoInput(true);
            httpURLConnection4.setDoOutput(false);
            httpURLConnection4.connect();
            if (httpURLConnection4.getResponseCode() == HttpURLConnection.HTTP_OK) {
                final InputStream inputStream4 = httpURLConnection4.getInputStream();
                final ByteArrayOutputStream byteArrayOutputStream4 = new ByteArrayOutputStream();
                final byte[] b4 = new byte[1024];
                while (true) {
                    final int read4 = inputStream4.read(b4);
                    if (read4 <= 0) {
                        break;
                    }
                    byteArrayOutputStream4.write(b4, 0, read4);
                }
                // Unlike the earlier replies, this body is kept undecoded; its lines are decoded
                // one by one in applyLoadedData.
                this.activity.responseText = new String(byteArrayOutputStream4.toByteArray());
            }
            else {
                // A null here makes the split below throw, and the catch turns that into the same
                // null outcome.
                this.activity.responseText = null;
            }
            httpURLConnection4.disconnect();
            this.activity.databaseLines = this.activity.responseText.split("\r\n");
            return 0;
        } catch (Exception ex5) {
            // Any network, decoding or parsing failure ends here with responseText null, so the UI
            // stage reports a connection problem.
            this.activity.responseText = null;
            return 0;
        }
    }

    protected void applyLoadedData(final Integer n) {
        try {
            // A null responseText throws here and goes straight to the catch, before any field or
            // view is changed.
            this.activity.databaseLines = this.activity.responseText.split("\r\n");

            this.activity.entries = new FirmwareEntry[this.activity.databaseLines.length];
            for (int n2 = 1; n2 < this.activity.databaseLines.length - 1; ++n2) {
                this.activity.databaseLines[n2] = new String(Base64.decode(this.activity.databaseLines[n2], Base64.DEFAULT));
                (this.activity.entries[n2 - 1] = new FirmwareEntry()).parse(this.activity.databaseLines[n2]);
            }
            this.activity.dataLength = this.activity.databaseLines.length - 2;
            Activity_Download_Dfu.firmwareInfo.setEntryCount(this.activity.dataLength);
            // Receives the same count as dataLength, which matches the number of filled entries.
            this.activity.databaseImage = Activity_Download_Dfu.encodePackets(this.activity.databaseLines.length - 2, this.activity.entries);
            this.activity.headerTokens = this.activity.databaseLines[0].split(" ");
            // The first space-separated header token, with every '-' removed, must be a decimal
            // int: 12-34 gives 1234. Otherwise the NumberFormatException lands in the catch.
            this.activity.baseAddress = Integer.parseInt(this.activity.headerTokens[0].replace("-", ""));
            // Rows 1 and 0 of contentListView must already be laid out; otherwise getChildAt
            // returns null and the NullPointerException is reported as an internet problem.
            final View child = Activity_Download_Dfu.contentListView.getChildAt(1);
            (Activity_Download_Dfu.downloadButton = (ImageButton) child.findViewById(R.id.btn_downloads)).setVisibility(View.VISIBLE);
            (this.activity.progressBar = (ProgressBar) child.findViewById(R.id.progressbars)).setVisibility(View.VISIBLE);
            Activity_Download_Dfu.infoTextOne = (TextView) child.findViewById(R.id.dataItem03);
            (Activity_Download_Dfu.infoTextTwo = (TextView) child.findViewById(R.id.dataItem02)).setText(this.activity.databaseLines[0]);
            final View child2 = Activity_Download_Dfu.contentListView.getChildAt(0);
            Activity_Download_Dfu.infoTextThree = (TextView) child2.findViewById(R.id.dataItem02);
            Activity_Download_Dfu.infoTextFour = (TextView) child2.findViewById(R.id.dataItem03);
            Activity_Download_Dfu.infoTextThree.setText(Activity_Download_Dfu.firmwareInfo.getLabel());
            Activity_Download_Dfu.infoTextFour.setText(Activity_Download_Dfu.firmwareInfo.getVersion());
            // Progress starts at 0 and the status text of row 1 is cleared before the loading
            // dialog is hidden.
            this.activity.progressBar.setProgress(0);
            Activity_Download_Dfu.infoTextOne.setText("");
            Activity_Download_Dfu.progressDialog.hide();
            this.activity.infoText.setText(this.activity.getString(R.string.ConnectDevice_Success));
        }
        catch (Exception ex) {
            // Reached for any failure, including parsing errors and missing views, and steps done
            // before the failure keep their effect.
            this.activity.infoText.setText(this.activity.getString(R.string.Please_check_your_internet_connection));
        }
    }

    protected void onPostExecute(final Integer n) {
        this.applyLoadedData(n);
    }

    protected void onPreExecute() {
        // Runs on the UI thread before any request starts.
        this.activity.infoText.setText(this.activity.getString(R.string.ConnectToServer));
    }
}
