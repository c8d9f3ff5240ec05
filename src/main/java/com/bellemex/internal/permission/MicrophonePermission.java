/*
 * Checks RECORD_AUDIO under request code 4, via the package manager before API 23 and
 * ContextCompat afterwards, and returns true only if it is held and the device reports a
 * microphone.
 */
package com.bellemex.internal.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

class MicrophonePermission extends BasePermission {
	public MicrophonePermission(){
		setPermissionCode(4);
		setPermissionName(android.Manifest.permission.RECORD_AUDIO);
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
			if(android.support.v4.content.ContextCompat.checkSelfPermission(context, getPermissionName())
					== PackageManager.PERMISSION_GRANTED) {
				isGranted = true;
			}
		}

		// The prompt depends only on the grant and manifest, not on the microphone feature, so a
		// device without one can still be prompted.
		if (promptRequest && !isGranted	&& isDeclaredInManifest(context)) {
			requestPermission(context);
		}
		return isGranted && hasMicrophoneFeature(context);
	}

	public boolean hasMicrophoneFeature(Context context) {
		return context.getPackageManager().
		hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
	}
}
