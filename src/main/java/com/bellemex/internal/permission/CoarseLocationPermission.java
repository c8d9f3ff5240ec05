/*
 * Checks ACCESS_COARSE_LOCATION under request code 1 and reports true only when it is held, the
 * device has network location, and the network location provider is currently enabled.
 */
package com.bellemex.internal.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

class CoarseLocationPermission extends BasePermission {

	public CoarseLocationPermission() {
		setPermissionCode(1);
		setPermissionName(android.Manifest.permission.ACCESS_COARSE_LOCATION);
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
		// A held permission still gives false when network location is missing or switched off, so
		// callers cannot tell these cases apart from the result alone.
		return isGranted && hasNetworkFeature(context)
				&& isNetworkProviderEnabled(context);
	}

	public boolean isNetworkProviderEnabled(Context context) {
		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// Reads the current on/off state of the network provider, which the user can change, so
		// repeated calls can give different answers.
		return lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	public boolean hasNetworkFeature(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK);
	}
}
