/*
 * Checks ACCESS_FINE_LOCATION under request code 2 and reports true only when it is held, the
 * device has GPS, and the GPS provider is currently enabled; it can prompt when the permission is
 * not held.
 */
package com.bellemex.internal.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

class FineLocationPermission extends BasePermission {

	public FineLocationPermission() {
		setPermissionCode(2);
		setPermissionName(android.Manifest.permission.ACCESS_FINE_LOCATION);
	}

	@Override
	public boolean checkPermission(Context context, boolean promptRequest) {
		boolean isGranted=false;
		if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.LOLLIPOP_MR1) {
			//pre-Marshmallow OS
			if (context.getPackageManager().checkPermission(
					getPermissionName(), context.getPackageName())
					== PackageManager.PERMISSION_GRANTED) {
				isGranted = true;
			}
		}else{
			//Marshmallow and newer
			if (android.support.v4.content.ContextCompat.checkSelfPermission(context, getPermissionName())
					== PackageManager.PERMISSION_GRANTED) {
				isGranted = true;
			}
		}
		if (promptRequest && !isGranted
				&& isDeclaredInManifest(context)) {
			requestPermission(context);
		}
		// Short-circuit order means the feature and provider lookups run only once the permission
		// is held.
		return isGranted && hasGpsFeature(context)
				&& isGpsProviderEnabled(context);
	}

	public boolean isGpsProviderEnabled(Context context) {
		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// Reflects the live GPS setting, so results may change after the user toggles location.
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public boolean hasGpsFeature(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
	}
}
