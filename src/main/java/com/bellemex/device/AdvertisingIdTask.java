/*
 * doInBackground hands the lookup to fetchAdvertisingId on a worker thread, and onPostExecute
 * passes its return value to deliverResult on the main thread. The failure field carries any
 * caught exception across that thread switch, so deliverResult can tell a failed lookup from one
 * that simply yielded no ID.
 */
package com.bellemex.device;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * Looks up the Google advertising ID off the main thread and hands it to the listener on the main
 * thread; a failed lookup is reported once with its exception, a null ID as an IllegalStateException.
 */
public class AdvertisingIdTask extends AsyncTask<Void, Void, String> {

    interface AdIdListener {
        void onAdIdResult(String advertisingId, Exception ex);
    }

    AdIdListener listener;
    private Context context;
    private Exception failure;

    public AdvertisingIdTask(AdIdListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    private void reportError(Exception ex) {
        listener.onAdIdResult(null, ex);
    }

    protected String fetchAdvertisingId(Void... params){
        try {
            if (AdvertisingIdClient.getAdvertisingIdInfo(context) != null) {
                return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            }
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException | IOException ex) {
            // AsyncTask runs onPostExecute after doInBackground returns, so deliverResult sees
            // this value when the ID comes back null.
            failure = ex;
        }
        // Reached both after a caught failure and when the info is null, so deliverResult gets
        // null in either case.
        return null;
    }

    protected void deliverResult(String advertisingId) {
        super.onPostExecute(advertisingId);
        if (advertisingId != null) {
            listener.onAdIdResult(advertisingId , null);
        } else {
            reportError(failure != null ? failure : new IllegalStateException("Illegal state, Advertising ID returned null"));
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        return fetchAdvertisingId(params);
    }

    @Override
    protected void onPostExecute(String advertisingId) {
        deliverResult(advertisingId);
    }
}
