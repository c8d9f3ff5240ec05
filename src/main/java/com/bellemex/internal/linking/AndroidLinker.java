/*
 * Decides whether this device needs a new link and, if so, asks the link endpoint for one in the
 * background. On success it records the link state in private SharedPreferences and prefetches the
 * returned URL in a Custom Tabs browser. start runs shouldLink against the stored flag, ID and
 * timestamp; sendLinkRequest then builds a LinkRequest from package and Build info and runs a
 * LinkRequestTask. That task's result goes to LinkResponseHandler, which writes the new state and
 * attaches a UrlOpener that prefetches once the browser reports ready.
 */
package com.bellemex.internal.linking;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebSettings;

import com.bellemex.internal.browser.BrowserBase;
import com.bellemex.internal.browser.BrowserException;
import com.bellemex.internal.browser.BrowserStateListener;
import com.bellemex.internal.browser.CustomTabsBrowser;
import com.bellemex.internal.browser.CustomTabsHelper;
import com.bellemex.internal.browser.UrlPrefetcher;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a link request when needed and prefetches the returned link URL.
 */
public class AndroidLinker {

    private Context context;

    private SharedPreferences preferences;

    /**
     * May be null. shouldLink then uses the timestamp rule instead of comparing IDs, and the null
     * is also what gets stored after a successful link.
     */
    private String advertisingId = null;

    private BrowserBase browser;

    /**
     * context must be non-null because the preferences file is opened from it right away. All
     * stored link state lives in this one file under HAS_LINKED, ANDROID_IDFA and TIMESTAMP.
     */
    public AndroidLinker(Context context, String advertisingId) {
        this.context = context;

        this.advertisingId = advertisingId;
        this.preferences = context.getSharedPreferences("WS_ANDROID_LINKING_PREFS", Context.MODE_PRIVATE);
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * later shouldLink in this process already sees the new values. The timestamp passed in is the
     * link's expiry time, not the time of linking.
     */
    private void storeLinkState(String advertisingId, boolean isLinked, long timestamp) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("HAS_LINKED",isLinked);
        editor.putString("ANDROID_IDFA",advertisingId);
        editor.putLong("TIMESTAMP",timestamp);
        editor.apply();
    }

    /**
     * Only the network call leaves the calling thread, inside LinkRequestTask. The three Build
     * fields fall back to empty strings so those parameters are never null. A missing package info
     * lands in the catch, and no request is sent.
     */
    private void sendLinkRequest() {
        boolean shouldLink = shouldLink();

        try {
            if (shouldLink) {
                PackageManager packageManager = context.getPackageManager();

                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(),0);

                LinkRequest linkRequest = new LinkRequest();
                linkRequest.setAppId(packageInfo.packageName);
                linkRequest.setAppVersion(packageInfo.versionName);
                linkRequest.setClientId("linker_android");
                linkRequest.setClientVersion("1.0.0");
                linkRequest.setAdvertisingId(advertisingId);
                linkRequest.setManufacturer(android.os.Build.MANUFACTURER != null ? android.os.Build.MANUFACTURER : "");
                linkRequest.setModel(android.os.Build.MODEL != null ? android.os.Build.MODEL : "");
                linkRequest.setPlatform("Android");
                linkRequest.setOsVersion(android.os.Build.VERSION.RELEASE != null ? android.os.Build.VERSION.RELEASE : "");

                String userAgent = UserAgentHelper.getDefaultUserAgent(context);

                linkRequest.setUserAgent(userAgent);

                LinkRequestTask requestTask = new LinkRequestTask();
                LinkResponseHandler handler = new LinkResponseHandler();
                requestTask.setCallback(handler);

                requestTask.execute(linkRequest);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Never linked gives true. Linked with an advertising ID gives true only when it differs from
     * the stored ID, including when no ID is stored. Linked without an ID gives true only when a
     * stored timestamp exists and more than 7 whole days have passed since it.
     */
    private boolean shouldLink() {
        boolean shouldLink = true;

        boolean hasLinked = hasLinked();
        if (hasLinked) {
            if (this.advertisingId != null) {
                String storedAdvertisingId = getStoredAdvertisingId();

                if (advertisingId.equals(storedAdvertisingId)) {
                    return false;
                }
                return true;
            } else {
                long currentTimeMillis = System.currentTimeMillis();
                long storedTimeStamp = getStoredTimestamp();

                if (storedTimeStamp != 0) {
                    // The stored value is the link's expiry, so the count starts when the ttl ran
                    // out. An expiry still in the future gives a negative delta, so there is no
                    // relink.
                    long deltaTime = currentTimeMillis - storedTimeStamp;
                    long deltaTimeInSeconds = deltaTime / 1000;
                    long deltaTimeInMinutes = deltaTimeInSeconds / 60;
                    long deltaTimeInHours = deltaTimeInMinutes / 60;

                    // Integer division truncates at each step, so more than 7 needs at least 8
                    // full days: 7 days 23 hours gives 7 and does not relink.
                    long deltaTimeInDays = deltaTimeInHours / 24;

                    if (deltaTimeInDays > 7) {
                        return true;
                    }
                }
            }
            // without an ID, an earlier link is only renewed by the stale-timestamp case above
            shouldLink = false;
        }

        return shouldLink;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    static class UserAgentHelper {

        static String getDefaultUserAgent(Context context) {
            return WebSettings.getDefaultUserAgent(context);
        }
    }

    /**
     * Each stored-value reader returns its default (false, null or 0) when preferences is null or
     * the key was never written. shouldLink reads those as never linked, no stored ID and no
     * timestamp.
     */
    private boolean hasLinked() {
        boolean hasLinked = false;

        if (preferences != null) {
            hasLinked = preferences.getBoolean("HAS_LINKED",false);
        }

        return hasLinked;
    }

    private String getStoredAdvertisingId() {
        String advertisingId = null;

        if (preferences != null) {
            advertisingId = preferences.getString("ANDROID_IDFA",null);
        }

        return advertisingId;
    }

    private long getStoredTimestamp() {
        long timestamp = 0;

        if (preferences != null) {
            timestamp = preferences.getLong("TIMESTAMP",0);
        }

        return timestamp;
    }

    public void start() {
        sendLinkRequest();
    }

    class LinkResponseHandler implements LinkCallback {

        /**
         * Runs on the main thread through LinkRequestTask.onPostExecute. Nothing is stored unless
         * result is non-null, status is "ok" and a url is present. An error response or a failed
         * request therefore leaves the previous state, and shouldLink decides again on the next
         * start.
         */
        @Override
        public void onLinkResult(JSONObject result) {
            try {
                if (result != null) {
                    String status = result.getString("status");
                    String url = result.has("url") ? result.getString("url") : null;
                    String error = result.has("error") ? result.getString("error") : null;
                    // ttl is read as a string and parsed as hours, fractions included. A
                    // non-numeric value ends handling with nothing stored, like a missing status.
                    String ttl = result.has("ttl") ? result.getString("ttl") : null;

                    if (status.equals("ok")) {
                        if (url != null) {
                            long timestampExpiry = 0;
                            if (ttl != null) {
                                long timestamp = System.currentTimeMillis();
                                // Example: ttl "1.5" gives 1.5 × 3,600,000 = 5,400,000 ms, so the
                                // expiry is now plus 90 minutes; the cast drops any fraction of a
                                // millisecond.
                                long ttlInTimeUnit = (long) (Double.parseDouble(ttl) * TimeUnit.HOURS.toMillis(1));

                                timestampExpiry = timestamp + ttlInTimeUnit;
                            } else {
                                // Without a ttl the expiry is the current time, so the 7-day
                                // timestamp rule counts from this response.
                                timestampExpiry = System.currentTimeMillis();
                            }

                            // Stores this linker's advertisingId, which may be null. A stored null
                            // makes a later linker with a real ID see a mismatch and relink.
                            storeLinkState(advertisingId, true, timestampExpiry);

                            // Kept in a field so UrlOpener can reach the browser once it is ready.
                            // Only prefetched where a Custom Tabs provider is installed.
                            if (!CustomTabsHelper.findPackageName(context).isEmpty()) {
                            browser = new CustomTabsBrowser(context);
                            browser.setListener(new UrlOpener(url));
                            }
                        }
                    }
                }
            } catch (JSONException | NumberFormatException e) {
                return;
            }
        }
    }

    class UrlOpener implements BrowserStateListener {

        private String url;

        UrlOpener(String url) {
            this.url = url;
        }

        @Override
        public void onBrowserReady() {
            // The cast needs browser to implement UrlPrefetcher.
            UrlPrefetcher prefetcher = (UrlPrefetcher) browser;
            // The URL is parsed into a Uri and passed with both remaining arguments null.
            prefetcher.mayLaunchUrl(Uri.parse(url),null,null);
        }

        /**
         * Errors and the show and dismiss events are ignored, so a browser failure just means the
         * URL is not prefetched.
         */
        @Override
        public void onBrowserError(BrowserException error) {

        }

        @Override
        public void onBrowserShown() {

        }

        @Override
        public void onBrowserDismissed() {

        }
    }
}
