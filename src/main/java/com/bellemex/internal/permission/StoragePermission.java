/*
 * Checks WRITE_EXTERNAL_STORAGE under request code 5 and reports true only when it is held and
 * external storage is mounted, writable or read-only; it can prompt when the permission is
 * missing.
 */
package com.bellemex.internal.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

public class StoragePermission extends BasePermission {
	public StoragePermission(){
		setPermissionCode(5);
		setPermissionName(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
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
		if (promptRequest && !isGranted	&& isDeclaredInManifest(context)) {
			requestPermission(context);
		}
		// The mount check runs after any prompt, so unmounted storage still allows the prompt but
		// gives false.
		return isGranted && isExternalStorageMounted(context);
	}

	public boolean isExternalStorageMounted(Context context){
		String state = Environment.getExternalStorageState();

		// Read-only media counts as mounted here, so true does not mean the storage is writable.
		if (Environment.MEDIA_MOUNTED.equals(state) ||
				Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
			return true;
		else
			return false;

	}
}
