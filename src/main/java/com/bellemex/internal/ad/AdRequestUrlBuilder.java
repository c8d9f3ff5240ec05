/*
 * Builds the ad request URL in two layers. A base URL holds the session id, the app, device and
 * network fields, and at most one device identifier. It is built once and cached until
 * setSessionId clears it. Each buildUrl call then appends the caller's extra parameters and the
 * per-request context. The context covers denied permissions, ad space width and scale, and the
 * last request's timing. Unless android id hashing is on, it also adds location and cell/wifi
 * targeting. AdLoader supplies the width, location, session id and extra parameters through the
 * setters.
 */
package com.bellemex.internal.ad;

import android.content.Context;
import android.location.Location;
import android.net.Uri;

import com.bellemex.internal.config.AdSpaceConfig;
import com.bellemex.internal.layout.RequestTiming;
import com.bellemex.internal.permission.PermissionManager;
import com.bellemex.internal.util.FileUtils;
import com.bellemex.internal.util.Sha1Utils;
import com.bellemex.internal.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the ad request url
 */
public class AdRequestUrlBuilder {

    public enum RequestType {
        PREFETCH(1), DIRECT(0);

        private int value;

        private RequestType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Sent as adSpaceWidth. It stays 0 until setAdSpaceWidth is called.
     */
    private int width = 0;
    private Location location = null;
    private Map<String, String> extraParams;
    /**
     * An empty or null value means the base URL must be rebuilt. setSessionId sets it to null.
     */
    private String cachedUrl = "";
    private final AdQueue loadContext;
    private final AdSpaceConfig adSpace;
    private CellWifiParams targetingParams;
    private String sessionId;

    /**
     * Defines, if the androidId has to be sent hashed
     */
    private boolean hashAndroidId;

    /**
     * Constructs a new AdRequestUrlBuilder
     * @param timingTracker Source of the last request timing
     * @param adSpace Device and app settings
     * @param sessionId Session id sent as "sid"
     */
    public AdRequestUrlBuilder(final AdQueue timingTracker, final AdSpaceConfig adSpace, final String sessionId){
        this.loadContext = timingTracker;
        this.adSpace = adSpace;
        this.sessionId = sessionId;
        this.targetingParams = new CellWifiParams(adSpace);
    }

    /**
     * Appends the given query parameters onto the Url,
     * that are related to performance
     * @param uriBuilder
     */
    private void appendPerformanceParams(Uri.Builder uriBuilder) {
        // The timing comes from takeReadyAd on the queue passed in as timingTracker. When there is
        // none, no perf fields are sent.
        RequestTiming timing = loadContext.takeReadyAd();
        if (timing != null) {
            // perf_ms goes out only for a positive elapsed time and perf_reqid only for a
            // non-blank id. perf_status goes out whenever a timing exists.
            if (timing.getElapsedMillis() > 0) {
                uriBuilder.appendQueryParameter("perf_ms",
                        String.valueOf(timing.getElapsedMillis()));
            }
            // Add requestId
            if (!StringUtils.isBlank(timing.getRequestId())) {
                uriBuilder.appendQueryParameter("perf_reqid", timing.getRequestId());
            }
            // Add timing status
            uriBuilder.appendQueryParameter("perf_status", timing.getStatus().toString());
        }
    }

    /**
     * Appends the given query parameters onto the Url,
     * that are related to the enclosing {@link Context}
     * @param builder
     * @param context
     */
    private void appendContextParams(Uri.Builder builder, Context context) {
        String permissions = PermissionManager.getDeniedPermissions(context);
        // ddc is skipped when the list of denied permissions comes back empty.
        if (!permissions.equalsIgnoreCase("")) {
            builder.appendQueryParameter("ddc", permissions);
        }
        builder.appendQueryParameter("adSpaceWidth", "" + width);
        builder.appendQueryParameter("adSpaceWidthScale", "" + adSpace.getOverlay());
        appendPerformanceParams(builder);
        // While the android id is hashed, coordinates and cell/wifi targeting are left out of the
        // request.
        if(!hashAndroidId && builder != null){
            if (location != null) {
                builder.appendQueryParameter("coordinates", this.formatCoordinates(location));
            }
            this.targetingParams.appendQueryParameters(builder);
        }
    }

    private void appendIfPresent(final Uri.Builder builder, String field, String value){
        if (!StringUtils.isBlank(value)) {
            builder.appendQueryParameter(field, value);
        }
    }

    /**
     * Locale.ENGLISH keeps the dot as the decimal separator on any device locale. %f prints six
     * decimals, so latitude 52.52, longitude 13.405 and accuracy 20 become
     * "52.520000,13.405000,20.000000".
     */
    private String formatCoordinates(Location location) {
        return String.format(Locale.ENGLISH,
                "%f,%f,%f", location.getLatitude(),
                location.getLongitude(), location
                        .getAccuracy());
    }

    private String buildBaseUrl() throws UnsupportedEncodingException {
        // The host can be overridden with the ads.engine system property. path() replaces any path
        // the base URL had.
        final Uri.Builder uriBuilder = Uri.parse(System.getProperty("ads.engine", "https://engine.adserver.example")).buildUpon();
        uriBuilder.path("map/engine/sdk");

        appendIfPresent(uriBuilder, "sid", this.sessionId);
        appendIfPresent(uriBuilder, "ver", "4.8.0");
        appendIfPresent(uriBuilder, "appId", adSpace.getAppId());
        appendIfPresent(uriBuilder, "appVersion", adSpace.getAppVersion());
        appendIfPresent(uriBuilder, "screenWidthPx", adSpace.getScreenWidthPx());
        appendIfPresent(uriBuilder, "screenHeightPx", adSpace.getScreenHeightPx());
        appendIfPresent(uriBuilder, "deviceManufacturer", adSpace.getDeviceManufacturer());
        appendIfPresent(uriBuilder, "deviceOsPlatform", adSpace.getDeviceOsPlatform());
        appendIfPresent(uriBuilder, "operator", adSpace.getOperator());
        appendIfPresent(uriBuilder, "countryCode", adSpace.getCountryCode());
        appendIfPresent(uriBuilder, "deviceModel", adSpace.getDeviceModel());
        appendIfPresent(uriBuilder, "deviceVersion", adSpace.getDeviceVersion());
        appendIfPresent(uriBuilder, "deviceLocale", adSpace.getDeviceLocale());
        appendIfPresent(uriBuilder, "connectionType", adSpace.getConnectionType());

        // At most one identifier is sent. When an advertising id exists, it goes out with a dnt
        // flag. Otherwise a non-blank android id is sent, either plain or as its SHA-1 hex when
        // hashAndroidId is set.
        if (!adSpace.hasAdvertisingId()) {
            if (!StringUtils.isBlank(adSpace.getAndroidId())) {
                if (this.hashAndroidId) {
                    appendIfPresent(uriBuilder, "androidId.sha1", Sha1Utils.sha1Hex(adSpace.getAndroidId()));
                } else {
                    appendIfPresent(uriBuilder, "androidId", adSpace.getAndroidId());
                }
            }
        } else {
            appendIfPresent(uriBuilder, "androidIdfa", adSpace.getAdvertisingId());
            // dnt mirrors the limit-ad-tracking setting as "true" or "false".
            if (adSpace.isLimitAdTrackingEnabled()) {
                appendIfPresent(uriBuilder, "dnt", "true");
            } else {
                appendIfPresent(uriBuilder, "dnt", "false");
            }
        }
        return uriBuilder.build().toString();
    }

    public String buildUrl(Context context) throws UnsupportedEncodingException {
        // The base part is built only on first use or after setSessionId. Later changes to device
        // or app fields reach the URL only after such a reset.
        if (this.cachedUrl == null || this.cachedUrl.trim().length() < 1) {
            this.cachedUrl = buildBaseUrl();
        }
        final Uri.Builder uriBuilder = Uri.parse(this.cachedUrl).buildUpon();

        // Extras come from a HashMap, so their order in the query is not fixed. They always come
        // before the context parameters.
        if (this.extraParams != null) {
            for (final String key : extraParams.keySet()) {
                uriBuilder.appendQueryParameter(key, extraParams.get(key));
            }
        }
        appendContextParams(uriBuilder, context);

        return uriBuilder.build().toString();
    }

    /**
     * Returns the builder's own map, not a copy. It is null until the first putExtraParam.
     */
    public Map<String, String> getExtraParams() {
        return this.extraParams;
    }


    public void setAdSpaceWidth(int width) {
        this.width = width;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setSessionId(String sessionId) {
        this.cachedUrl = null;
        this.sessionId = sessionId;
    }

    /**
     * Creates the map on first use. It then rejects blank keys and names that
     * FileUtils.isKnownParameter reports, returning false for them. An accepted key replaces any
     * earlier value for the same key.
     */
    public boolean putExtraParam(String key, String value) {
        if (this.extraParams == null) {
            this.extraParams = new HashMap<String, String>();
        }
        if (!StringUtils.isBlank(key) && !FileUtils.isKnownParameter(key)) {
            this.extraParams.put(key, value);
            return true;
        } else {
            return false;
        }
    }

    public void clearExtraParams() {
        if (this.extraParams != null) {
            // Once created, the map is emptied but kept, so getExtraParams then returns an empty
            // map rather than null.
            this.extraParams.clear();
        }
    }
}
