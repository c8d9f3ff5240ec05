package com.bellemex.internal.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Fine-location request for Android M and later that always ends in the listener: at once with
 * code 2 granted when the permission is already held, otherwise through the permission result that
 * the request started by PermissionManager brings back.
 */
public class AndroidMFineLocationPermissionRequest {

	public static boolean ensurePermission(Context context, ResultListener listener, boolean promptRequest) {
		boolean granted = PermissionManager.requestFineLocationPermission(context, listener, promptRequest);
		if (granted && listener != null) {
			listener.onRequestPermissionsResult(2, new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
					new int[] { PackageManager.PERMISSION_GRANTED });
		}
		return granted;
	}
}
