/*
 * Holds static build facts and a per-install ID kept in the "setting_device" preferences. setApp
 * must run before getPreferences or getDeviceId, because both read the static app field.
 */
package se.valreria.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import se.valreria.util.LinkOpener;
import se.valreria.core.App;

public class DeviceInfo {

    public static final int sdkVersion = Build.VERSION.SDK_INT;
    public static final String incrementalVersion = Build.VERSION.INCREMENTAL;
    private static App app;
    private static String TAG = DeviceInfo.class.getName();

    private static boolean initialized = false;
    private static String deviceId = null;

    public static SharedPreferences getPreferences(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static final String device_id = "device_id";

    /**
     * Checks memory first, then preferences, and only then generates an ID with
     * LinkOpener.generateId and stores it, so later calls and later launches return the same
     * value.
     */
    public static String getDeviceId() {
        if (deviceId == null) {
            deviceId = getPreferences("setting_device").getString(device_id, null);
            if (deviceId == null) {
                deviceId = LinkOpener.generateId();
                Log.i(TAG, "Saving new ID for device: " + deviceId);
                getPreferences("setting_device").edit().putString(device_id, deviceId).apply();
            }
        }
        return deviceId;
    }

    public static void setApp(App app) {
        DeviceInfo.app = app;
    }

}
