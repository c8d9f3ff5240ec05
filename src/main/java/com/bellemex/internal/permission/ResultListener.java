package com.bellemex.internal.permission;

/**
 * Interface that needs to be implemented in order to receive callback results at runtime for different permission
 * (i.e. calendar, storage etc) requested.
 *
 */
public interface ResultListener {
	/**
	 * The method to be implemented in order to receive callback from request permission
	 * @param requestCode - int that determines the permission request
	 * @param permissions - String array of the permission requested
	 * @param grantResults - int with 0 or -1 depending on the result
	 */
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults);
}
