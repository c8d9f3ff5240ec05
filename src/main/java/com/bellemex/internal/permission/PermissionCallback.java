/*
 * Told true just before a runtime permission request is sent.
 */
package com.bellemex.internal.permission;

public interface PermissionCallback {
	public void onRequestStateChanged(boolean isRequestPending);
}
