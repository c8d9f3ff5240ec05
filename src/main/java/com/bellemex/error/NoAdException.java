package com.bellemex.error;

/**
 * Exception for when no ad is received.
 */
public class NoAdException extends SdkException {

    /**
     * Typed as the generic SDK_ERROR, so the type alone does not set it apart from other SDK
     * errors.
     */
    public NoAdException() {
        super("No ad received");
        setErrorType(ErrorType.SDK_ERROR);
    }

    public NoAdException(String message) {
        super(message);
        setErrorType(ErrorType.SDK_ERROR);
    }
}
