/*
 * Treats INTERNET, request code 91, as held without checking; checkPermission returns true and
 * does not prompt.
 */
package com.bellemex.internal.permission;

import android.content.Context;

class InternetPermission extends BasePermission {

	public InternetPermission() {
		setPermissionCode(91);
		setPermissionName(android.Manifest.permission.INTERNET);
	}

	@Override
	public boolean checkPermission(Context context, boolean promptRequest) {
		return true;
	}
}
