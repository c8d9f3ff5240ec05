/*
 * Base checked exception for the SDK. It pairs the message with an ErrorType, which subclasses set
 * after calling super.
 */
package com.bellemex.error;

public class SdkException extends Exception {

    /**
     * Null until setErrorType is called.
     */
    private ErrorType errorType;

    public SdkException(String message) {
        super(message);
    }

    public void setErrorType(ErrorType errorType) {
        this.errorType = errorType;
    }
    public ErrorType getErrorType() {
        return errorType;
    }

}
