package com.bellemex.internal.config;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;

import com.bellemex.internal.util.NetworkUtils;
import com.bellemex.internal.util.Sha1Utils;
import com.bellemex.internal.util.StringUtils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The device, app and settings values of one ad space: screen sizes, identifiers, network and
 * telephony values, the user agent, and a small persistent store. Values that can change (screen
 * size after a rotation, network, operator) are read from the system on every call.
 * <p>
 * Sizes are in pixels unless the name says otherwise; several callers read them as decimal
 * strings, so those getters return strings.
 */
public class AdSpaceConfig {

	private static final String PREFERENCES_NAME = "WS_SDK_PREFS";

	private final Context context;

	/**
	 * Regulated mode: identifiers handed out for tracking are hashed.
	 */
	private boolean regulatedMode = false;

	private String userAgent;

	private final Object advertisingIdLock = new Object();
	private volatile boolean advertisingIdLookedUp = false;
	private volatile String advertisingId;
	private volatile boolean limitAdTracking = false;

	private String cellInfo = "";
	private String wifiInfo = "";

	public AdSpaceConfig(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	// ---------------------------------------------------------------- settings

	/**
	 * Sets regulated mode (AdSpace.setRegulatedMode).
	 */
	public void setResized(boolean regulated) {
		this.regulatedMode = regulated;
	}

	/**
	 * Also sets regulated mode: the ad space passes its regulated-mode flag here too.
	 */
	public void setLocationEnabled(boolean regulated) {
		this.regulatedMode = regulated;
	}

	/**
	 * Stores a value in the SDK's preferences, kept across app starts.
	 */
	public void put(String key, String value) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		preferences.edit().putString(key, value).apply();
	}

	// ---------------------------------------------------------------- app

	public String getAppId() {
		return context.getPackageName();
	}

	public String getAppVersion() {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName != null ? info.versionName : "";
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * The platform name sent to provisioning.
	 */
	public String getPlatform() {
		return "android";
	}

	// ---------------------------------------------------------------- user agent

	/**
	 * The web view's default user agent, or the system's http agent where no web view is
	 * available.
	 */
	public synchronized String getUserAgent() {
		if (userAgent == null) {
			try {
				userAgent = WebSettings.getDefaultUserAgent(context);
			} catch (Exception e) {
				userAgent = null;
			}
			if (StringUtils.isBlank(userAgent)) {
				userAgent = System.getProperty("http.agent", "");
			}
		}
		return userAgent;
	}

	/**
	 * The User-Agent of the ad request.
	 */
	public String getPostData() {
		return getUserAgent();
	}

	/**
	 * The User-Agent of calendar (ICS) downloads made from script.
	 */
	public String getConfig() {
		return getUserAgent();
	}

	/**
	 * The User-Agent of the downloads of a calendar ad.
	 */
	public String getCalendarSettings() {
		return getUserAgent();
	}

	// ---------------------------------------------------------------- screen

	private DisplayMetrics getMetrics() {
		return context.getResources().getDisplayMetrics();
	}

	public float getDensity() {
		return getMetrics().density;
	}

	/**
	 * The scale between the ad space width in pixels and the "adSpaceWidth" in CSS pixels.
	 */
	public float getOverlay() {
		return getDensity();
	}

	/**
	 * Width of the app's display area.
	 */
	public int getDisplayWidth() {
		return getMetrics().widthPixels;
	}

	/**
	 * Height of the app's display area.
	 */
	public int getDisplayHeight() {
		return getMetrics().heightPixels;
	}

	public String getScreenWidthPx() {
		return String.valueOf(getDisplayWidth());
	}

	public String getScreenHeightPx() {
		return String.valueOf(getDisplayHeight());
	}

	/**
	 * The screen height, used to tell whether the ad space sits in the upper or lower half.
	 */
	public String getDeltaY() {
		return String.valueOf(getDisplayHeight());
	}

	/**
	 * The size a modal (splash) video is shown in.
	 */
	public String getWidth() {
		return getScreenWidthPx();
	}

	public String getHeight() {
		return getScreenHeightPx();
	}

	/**
	 * The size an ad falls back to before its own view has a size.
	 */
	public String getDefaultWidth() {
		return getScreenWidthPx();
	}

	public String getDefaultHeight() {
		return getScreenHeightPx();
	}

	private DisplayMetrics getRealMetrics() {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (windowManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Display display = windowManager.getDefaultDisplay();
			if (display != null) {
				DisplayMetrics metrics = new DisplayMetrics();
				display.getRealMetrics(metrics);
				if (metrics.widthPixels > 0 && metrics.heightPixels > 0) {
					return metrics;
				}
			}
		}
		return getMetrics();
	}

	/**
	 * The whole physical screen, system bars included.
	 */
	public int getScreenWidth() {
		return getRealMetrics().widthPixels;
	}

	public int getScreenHeight() {
		return getRealMetrics().heightPixels;
	}

	/**
	 * The width an ad may use.
	 */
	public int getUsableWidth() {
		return getDisplayWidth();
	}

	public int getStatusBarHeight() {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/**
	 * The default size of an expanded MRAID ad: the display area below the status bar.
	 */
	public String getExpandWidth() {
		return String.valueOf(getUsableWidth());
	}

	public String getExpandHeight() {
		return String.valueOf(Math.max(0, getDisplayHeight() - getStatusBarHeight()));
	}

	/**
	 * The viewport of the ad page in CSS pixels: "width" and "height".
	 */
	public HashMap<String, Integer> getIndexMap() {
		HashMap<String, Integer> viewport = new HashMap<String, Integer>();
		float density = getDensity() > 0 ? getDensity() : 1f;
		viewport.put("width", Math.round(getDisplayWidth() / density));
		viewport.put("height", Math.round(getDisplayHeight() / density));
		return viewport;
	}

	/**
	 * The current viewport, sent to the ad after a rotation.
	 */
	public HashMap<String, Integer> getViewport() {
		return getIndexMap();
	}

	// ---------------------------------------------------------------- device

	public String getDeviceManufacturer() {
		return Build.MANUFACTURER;
	}

	public String getDeviceOsPlatform() {
		return "Android";
	}

	public String getDeviceModel() {
		return Build.MODEL;
	}

	public String getDeviceVersion() {
		return Build.VERSION.RELEASE;
	}

	public String getDeviceLocale() {
		return Locale.getDefault().toString();
	}

	private TelephonyManager getTelephony() {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * The name of the network operator, or "" when unknown.
	 */
	public String getOperator() {
		try {
			TelephonyManager telephony = getTelephony();
			String name = telephony != null ? telephony.getNetworkOperatorName() : null;
			return name != null ? name : "";
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The ISO country code of the network, else of the SIM, or "" when unknown.
	 */
	public String getCountryCode() {
		try {
			TelephonyManager telephony = getTelephony();
			if (telephony == null) {
				return "";
			}
			String code = telephony.getNetworkCountryIso();
			if (StringUtils.isBlank(code)) {
				code = telephony.getSimCountryIso();
			}
			return code != null ? code : "";
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * "wifi" on Wi-Fi, the mobile network type (for example "LTE") on a mobile network, the
	 * network's type name otherwise, and "" when offline.
	 */
	public String getConnectionType() {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivity != null ? connectivity.getActiveNetworkInfo() : null;
			if (info == null || !info.isConnected()) {
				return "";
			}
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				return "wifi";
			}
			if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				return NetworkUtils.getNetworkTypeName(context);
			}
			return info.getTypeName() != null ? info.getTypeName().toLowerCase(Locale.US) : "";
		} catch (Exception e) {
			return "";
		}
	}

	// ---------------------------------------------------------------- identifiers

	public String getAndroidId() {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id != null ? id : "";
	}

	/**
	 * Reads the advertising id once. The lookup blocks, so it is only made off the main thread;
	 * on the main thread the result of an earlier lookup (or none) is used.
	 */
	private void lookUpAdvertisingId() {
		if (advertisingIdLookedUp || Looper.myLooper() == Looper.getMainLooper()) {
			return;
		}
		synchronized (advertisingIdLock) {
			if (advertisingIdLookedUp) {
				return;
			}
			try {
				AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
				if (info != null) {
					limitAdTracking = info.isLimitAdTrackingEnabled();
					advertisingId = info.getId();
				}
			} catch (Exception e) {
				// no Play services, or no id: the Android id is used instead
				advertisingId = null;
			}
			advertisingIdLookedUp = true;
		}
	}

	public boolean hasAdvertisingId() {
		lookUpAdvertisingId();
		return !StringUtils.isBlank(advertisingId);
	}

	public String getAdvertisingId() {
		lookUpAdvertisingId();
		return advertisingId;
	}

	public boolean isLimitAdTrackingEnabled() {
		lookUpAdvertisingId();
		return limitAdTracking;
	}

	/**
	 * The device id sent with playback events: the advertising id, else the Android id, as
	 * upper-case SHA-1 hex in regulated mode.
	 */
	public String getTrackingKey() {
		String key = hasAdvertisingId() ? getAdvertisingId() : getAndroidId();
		if (regulatedMode && !StringUtils.isBlank(key)) {
			return Sha1Utils.sha1Hex(key);
		}
		return key;
	}

	// ---------------------------------------------------------------- cells and Wi-Fi

	private boolean hasLocationPermission() {
		return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
				== PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Counts the cells the phone sees (serving and neighbours). Without location permission or
	 * telephony the value is "".
	 */
	public synchronized void refreshCellInfo() {
		cellInfo = "";
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !hasLocationPermission()) {
			return;
		}
		try {
			TelephonyManager telephony = getTelephony();
			List<CellInfo> cells = telephony != null ? telephony.getAllCellInfo() : null;
			if (cells != null) {
				cellInfo = String.valueOf(cells.size());
			}
		} catch (Exception e) {
			cellInfo = "";
		}
	}

	/**
	 * Counts the Wi-Fi networks of the last scan. Without the Wi-Fi state permission the value is
	 * "".
	 */
	public synchronized void refreshWifiInfo() {
		wifiInfo = "";
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_WIFI_STATE)
				!= PackageManager.PERMISSION_GRANTED) {
			return;
		}
		try {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			List<ScanResult> results = wifi != null ? wifi.getScanResults() : null;
			if (results != null) {
				wifiInfo = String.valueOf(results.size());
			}
		} catch (Exception e) {
			wifiInfo = "";
		}
	}

	/**
	 * The "ncells" value as of the last refreshCellInfo.
	 */
	public synchronized String getCellInfo() {
		return cellInfo;
	}

	/**
	 * The "nwifis" value as of the last refreshWifiInfo.
	 */
	public synchronized String getWifiInfo() {
		return wifiInfo;
	}
}
