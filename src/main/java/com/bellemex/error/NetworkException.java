/*
 * Checked SDK exception tagged NETWORK_ERROR, with a default or given message and an optional
 * numeric error code.
 */
package com.bellemex.error;

public class NetworkException extends SdkException {

    /**
     * Stays 0 unless the three-argument constructor sets it.
     */
    private int errorCode;

    public NetworkException() {
        super("No network connection found.");
        setErrorType(ErrorType.NETWORK_ERROR);
    }

    public NetworkException(String message) {
        super(message);
        setErrorType(ErrorType.NETWORK_ERROR);
    }

    public NetworkException(String message, int errorCode) {
        super(message);
        setErrorType(ErrorType.NETWORK_ERROR);
        this.errorCode = errorCode;
    }

    public int getErrorCode(){
        return errorCode;
    }

}
