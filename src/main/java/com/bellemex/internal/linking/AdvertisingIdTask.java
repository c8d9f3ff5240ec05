/*
 * Looks up the device's advertising ID off the main thread and reports an identifier through an
 * ErrorCallback. doInBackground asks Google Play services for the advertising ID info.
 * onPostExecute then runs on the main thread and falls back to the Android ID when that lookup
 * gave nothing. The chosen ID goes to callback.onError as its first argument with a null
 * exception. release detaches the context and callback so a late result reaches no one.
 */
package com.bellemex.internal.linking;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;

public class AdvertisingIdTask extends AsyncTask<Void, Void, AdvertisingIdClient.Info> {

    /**
     * Static, so it is shared by every instance and stays true once any task has resolved an ID.
     */
    private static boolean fetched = false;

    public AdvertisingIdTask(Context context, ErrorCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    private String advertisingId;

    private ErrorCallback callback;

    private Context context;

    private String androidId;

    private boolean limitAdTracking;

    protected AdvertisingIdClient.Info fetchInfo(Void... voids) {

        AdvertisingIdClient.Info info = null;
        try {
            if (context != null) {
                info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            }
        } catch (IOException e) {
            // any failure leaves info null, so the Android ID is used instead
        } catch (com.google.android.gms.common.GooglePlayServicesNotAvailableException e) {
        } catch (com.google.android.gms.common.GooglePlayServicesRepairableException e) {
        } catch (IllegalStateException e) {
        } catch (IllegalArgumentException e) {

        }
        return info;
    }

    @Override
    protected AdvertisingIdClient.Info doInBackground(Void[] params) {
        return fetchInfo(params);
    }

    @Override
    protected void onPostExecute(AdvertisingIdClient.Info result) {
        deliverResult(result);
    }

    public void release() {
        callback = null;
        context = null;
    }

    /**
     * Example: if release ran before execute, context is null, so info stays null and no Android
     * ID is read. id then stays null, and nothing is called because callback is also null.
     */
    protected void deliverResult(AdvertisingIdClient.Info result) {
        String id = null;

        if (result != null) {
            advertisingId = result.getId();
            id = advertisingId;
            limitAdTracking = result.isLimitAdTrackingEnabled();

            fetched = true;
        } else if (context != null) {
            androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            id = androidId;

            fetched = true;
        }

        if (callback != null) {
            callback.onError(id, null);
        }
    }

}
