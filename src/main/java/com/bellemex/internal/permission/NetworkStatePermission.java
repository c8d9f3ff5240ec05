/*
 * Treats ACCESS_NETWORK_STATE, request code 90, as granted without any check; checkPermission
 * returns true and does not prompt.
 */
package com.bellemex.internal.permission;

import android.content.Context;

class NetworkStatePermission extends BasePermission {

	public NetworkStatePermission() {
		setPermissionCode(90);
		setPermissionName(android.Manifest.permission.ACCESS_NETWORK_STATE);
	}

	@Override
	public boolean checkPermission(Context context, boolean promptRequest) {
		return true;
	}
}
