/*
 * Reports Wi-Fi state access, request code 7, as granted when the device has Wi-Fi and it is
 * switched on; the permission itself is not checked and no prompt is raised.
 */
package com.bellemex.internal.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;

class WifiStatePermission extends BasePermission {

	public WifiStatePermission() {
		setPermissionCode(7);
		setPermissionName(android.Manifest.permission.ACCESS_WIFI_STATE);
	}

	@Override
	public boolean checkPermission(Context context, boolean promptRequest) {
		// With Wi-Fi switched off this counts as denied, for example in getDeniedPermissions.
		return hasWifiFeature(context) && isWifiEnabled(context);
	}

	public boolean isWifiEnabled(Context context) {
		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		return wm.isWifiEnabled();
	}

	public boolean hasWifiFeature(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI);
	}
}
