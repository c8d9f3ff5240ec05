/*
 * Checked SDK exception with a fixed message, tagged CONNECTION_LIMIT_ERROR for too many
 * concurrent server requests.
 */
package com.bellemex.error;

public class ConnectionLimitException extends SdkException {

    public ConnectionLimitException() {
        super("Too many concurrent request to the server.");
        setErrorType(ErrorType.CONNECTION_LIMIT_ERROR);
    }
}
