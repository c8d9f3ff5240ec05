/*
 * Receives the request code, names and grant results of a permission request.
 */
package com.bellemex.internal.permission;

public interface RequestListener {
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults);
}
