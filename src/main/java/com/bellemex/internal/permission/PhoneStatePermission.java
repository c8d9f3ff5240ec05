/*
 * Checks READ_PHONE_STATE under request code 6, via the package manager before API 23 and
 * ContextCompat afterwards, prompting on request when missing but declared.
 */
package com.bellemex.internal.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

class PhoneStatePermission extends BasePermission {
	public PhoneStatePermission(){
		setPermissionCode(6);
		setPermissionName(android.Manifest.permission.READ_PHONE_STATE);
	}

	@Override
	public boolean checkPermission(Context context, boolean promptRequest) {
		// Starts true and is cleared by whichever platform check fails, so the result is the grant
		// state alone, with no device feature check.
		boolean isGranted=true;

		if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.LOLLIPOP_MR1){
			//pre MARSHMALLOW OS
			if(context.getPackageManager().checkPermission(android.Manifest.permission.READ_PHONE_STATE, context.getPackageName())
					!=PackageManager.PERMISSION_GRANTED)
				isGranted=false;
		}else{
			//MARSHMALLOW and newer
			if(android.support.v4.content.ContextCompat.checkSelfPermission(context,android.Manifest.permission.READ_PHONE_STATE)
					!= PackageManager.PERMISSION_GRANTED)
				isGranted=false;
		}

		if(promptRequest && !isGranted && isDeclaredInManifest(context)){
			requestPermission(context);
		}
		return isGranted;
	}
}
