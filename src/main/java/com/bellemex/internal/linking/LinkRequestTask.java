/*
 * Performs one GET to the link endpoint on a background thread and hands the parsed JSON body, or
 * null, to a LinkCallback on the main thread. doInBackground delegates to requestLink, which
 * builds the URL from the first LinkRequest, sends its user agent as a header and parses the body
 * only on HTTP 200. onPostExecute passes the result to deliverResult, which calls the callback if
 * one was set.
 */
package com.bellemex.internal.linking;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes a server link request.
 * <p>An implementation of {@link AsyncTask}. Creates an {@code HttpURLConnection} object and uses it to make the request. Contains a method that builds the URL for the request.</p>
 *
 */
public class LinkRequestTask extends AsyncTask<LinkRequest,Void,JSONObject> {

    private LinkCallback callback;

    /**
     * Only requests[0] is used, and an empty array throws out of this method because only
     * IOException is caught. Any other status, an unparseable body or an I/O error gives null.
     */
    protected JSONObject requestLink(LinkRequest... requests) {

        HttpURLConnection connection = null;

        JSONObject result = null;

        try {
            LinkRequest request = requests[0];

            // When set, the ads.link system property replaces the default base URL, and
            // Uri.Builder encodes each appended value.
            Uri.Builder uriBuilder = Uri.parse(System.getProperty("ads.link", "https://lid.linkservice.example") + "/lid/v1/getLinkUrl?").buildUpon()
                    .appendQueryParameter("app.id", request.getAppId())
                    .appendQueryParameter("app.version", request.getAppVersion())
                    .appendQueryParameter("client.id", request.getClientId())
                    .appendQueryParameter("client.version", request.getClientVersion())
                    .appendQueryParameter("id.androidIdfa", request.getAdvertisingId())
                    .appendQueryParameter("device.manufacturer", request.getManufacturer())
                    .appendQueryParameter("device.model", request.getModel())
                    .appendQueryParameter("os.platform", request.getPlatform())
                    .appendQueryParameter("os.version", request.getOsVersion());

            Uri uri = uriBuilder.build();

            URL url = new URL(uri.toString());

            connection = (HttpURLConnection) url.openConnection();

            connection.setRequestMethod("GET");
            connection.setUseCaches(false);

            connection.setRequestProperty("User-Agent",request.getUserAgent());

            // getResponseCode sends the request and blocks until the status line arrives;
            // connection failures surface here as IOException.
            int statusCode = connection.getResponseCode();
            switch (statusCode) {
                case HttpURLConnection.HTTP_OK : {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }

                    reader.close();

                    try {
                        // A body that is not a JSON object becomes null, the same value the
                        // callback sees for a failed request.
                        result = new JSONObject(sb.toString());
                    } catch (JSONException e) {
                        result = null;
                    }
                    break;
                }
                default: {
                    result = null;
                }
            }

            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    public void setCallback(LinkCallback callback) {
        this.callback = callback;
    }

    /**
     * The callback is read at delivery time, so setCallback must run before the task finishes for
     * the result to reach anyone; with no callback set, the result is dropped.
     */
    protected void deliverResult(JSONObject result) {
        super.onPostExecute(result);

        if (callback != null) {
            callback.onLinkResult(result);
        }
    }

    @Override
    protected JSONObject doInBackground(LinkRequest[] params) {
        return requestLink(params);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        deliverResult(result);
    }
}
