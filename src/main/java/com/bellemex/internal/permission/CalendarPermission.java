/*
 * Checks WRITE_CALENDAR under request code 3, using the package manager before API 23 and
 * ContextCompat from 23 on, and can prompt for it.
 */
package com.bellemex.internal.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class CalendarPermission extends BasePermission {
	public CalendarPermission(){
		setPermissionCode(3);
		setPermissionName(android.Manifest.permission.WRITE_CALENDAR);
	}

	@Override
	public boolean checkPermission(Context context, boolean promptRequest) {
		boolean isGranted=true;

		if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.LOLLIPOP_MR1){
			//pre MARSHMALLOW OS
			if(context.getPackageManager().checkPermission(android.Manifest.permission.WRITE_CALENDAR, context.getPackageName())
					!=PackageManager.PERMISSION_GRANTED)
				isGranted=false;
		}else{
			//MARSHMALLOW and newer
			if(android.support.v4.content.ContextCompat.checkSelfPermission(context,android.Manifest.permission.WRITE_CALENDAR)
					!= PackageManager.PERMISSION_GRANTED)
				isGranted=false;
		}

		// A prompt goes out only when asked, not yet granted and declared in the manifest; the
		// return value is the state before any prompt.
		if(promptRequest && !isGranted && isDeclaredInManifest(context)){
			requestPermission(context);
		}
		return isGranted;
	}
}
