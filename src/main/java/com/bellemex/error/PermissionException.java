/*
 * Checked SDK exception with a fixed message, tagged PERMISSIONS_ERROR when the app lacks
 * permission.
 */
package com.bellemex.error;

public class PermissionException extends SdkException {

    public PermissionException() {
        super("Not enough permission is given to the application.");
        setErrorType(ErrorType.PERMISSIONS_ERROR);
    }
}
