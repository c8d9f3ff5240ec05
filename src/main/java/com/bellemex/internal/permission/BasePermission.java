/*
 * Holds one Android permission name with its numeric request code, and gives subclasses shared
 * helpers: a manifest-declaration check, a grant check chosen by platform level, and a runtime
 * request that reports through an optional callback. Each subclass sets name and code in its
 * constructor and supplies checkPermission, which may call requestPermission when asked to prompt.
 */
package com.bellemex.internal.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.util.Arrays;
import java.util.List;

abstract class BasePermission {

	private int permissionCode;
	private String permissionName;
	private PermissionCallback callback;

	public String getPermissionName() {
		return permissionName;
	}

	public void setPermissionCode(int permissionCode) {
		this.permissionCode = permissionCode;
	}

	/**
	 * Sends the request only on API 23 or later and only when no rationale is due; the context
	 * must be an Activity, or the cast throws ClassCastException. The callback hears true before
	 * the request goes out.
	 */
	public void requestPermission(Context context) {
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M &&
				!ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,getPermissionName())){
			if(this.callback!=null) callback.onRequestStateChanged(true);
			ActivityCompat.requestPermissions((Activity) context,new String[]{getPermissionName()},getPermissionCode());
		}
	}

	public abstract boolean checkPermission(Context context, boolean requestPrompt);

	public void setCallback (PermissionCallback callback) {
		this.callback = callback;
	}

	public void setPermissionName(String permissionName){
		this.permissionName=permissionName;
	}

	public int getPermissionCode() {
		return permissionCode;
	}

	public boolean isGranted(Context context) {

		boolean isGranted=false;

		//on Marshmallow and newer only the manifest declaration is checked
		if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.LOLLIPOP_MR1){
			// On API 22 and lower, both the package manager check and the subclass check, run
			// without prompting, must pass.
			if(context.getPackageManager().checkPermission(getPermissionName(),
					context.getPackageName())== PackageManager.PERMISSION_GRANTED &&
					checkPermission(context,false))
				isGranted = true;
		}else{
			isGranted=isDeclaredInManifest(context);
		}

		return isGranted;
	}

	public boolean verifyPermission(Context context, boolean promptRequest) {
		return checkPermission(context, promptRequest);
	}

	/**
	 * Returns false when the package is not found; the name must match an entry of the manifest's
	 * requested permissions exactly.
	 */
	protected boolean isDeclaredInManifest(Context context){
		boolean isDeclared=false;
		try {
			PackageInfo packageInfo=context.getPackageManager().
					getPackageInfo(context.getPackageName(),
							PackageManager.GET_PERMISSIONS);
			String[] requestedPermsArray=packageInfo.requestedPermissions;
			List<String> requestedPerms=Arrays.asList(requestedPermsArray);
			isDeclared=requestedPerms.contains(this.getPermissionName());
		} catch (PackageManager.NameNotFoundException ignored) {
		}
		return isDeclared;
	}
}
