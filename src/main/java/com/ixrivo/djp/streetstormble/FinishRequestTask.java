/*
 * Sends one GET to the server's finish endpoint for the current product id on a background thread
 * and discards the reply. The base address comes from the server.url system property, with a
 * built-in fallback. onPostExecute hands the result, which is always zero, to handleFinishResult
 * on the UI thread, and that leaves all state untouched.
 */
package com.ixrivo.djp.streetstormble;

import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;

class FinishRequestTask extends AsyncTask<Integer, Void, Integer> {

    final Activity_Download_Dfu activity;

    FinishRequestTask(final Activity_Download_Dfu activity) {
        super();
        this.activity = activity;
    }

    protected Integer doInBackground(final Integer... array) {
        return this.fetchFinishStatus(array);
    }

    protected Integer fetchFinishStatus(final Integer... array) {
        try {
            final HttpURLConnection httpURLConnection = (HttpURLConnection)new URL(System.getProperty("server.url", "http://203.0.113.1") + "/str_database/finish/" + Activity_Download_Dfu.firmwareInfo.getProductId()).openConnection();
            httpURLConnection.setReadTimeout(5000);
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(false);
            httpURLConnection.connect();
            // Reading the response code makes the connection send the request and wait for the
            // reply; the code itself is not kept.
            httpURLConnection.getResponseCode();
            httpURLConnection.disconnect();
            return 0;
        } catch (Exception ex) {
            return 0;
        }
    }

    protected void handleFinishResult(final Integer n) {
    }

    protected void onPostExecute(final Integer n) {
        this.handleFinishResult(n);
    }

    protected void onPreExecute() {
    }
}
