package com.bellemex.error;

/**
 * Exception for when no sid is found
 */
public class NoSidException extends SdkException {

    /**
     * Typed as the generic SDK_ERROR, with a fixed message.
     */
    public NoSidException() {
        super("No SID found!");
        setErrorType(ErrorType.SDK_ERROR);
    }
}
