/*
 * Checks CAMERA under request code 9; the result is true only when the permission is held and the
 * device reports a camera, and a prompt can be raised when it is not held.
 */
package com.bellemex.internal.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class CameraPermission extends BasePermission {

	public CameraPermission() {
		setPermissionCode(9);
		setPermissionName(android.Manifest.permission.CAMERA);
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
		if (promptRequest && !isGranted && isDeclaredInManifest(context)) {
			requestPermission(context);
		}
		// The feature check comes after any prompt, so a device without a camera can still be
		// prompted but returns false.
		return isGranted && hasCameraFeature(context);
	}

	public boolean hasCameraFeature(Context context){
		return context.getPackageManager().
				hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
	}
}
