/*
 * Checked SDK exception tagged MEDIA_ERROR; it carries either a default message or one given by
 * the caller.
 */
package com.bellemex.error;

public class MediaException extends SdkException {

    public MediaException() {
        super("Media error occured.");
        setErrorType(ErrorType.MEDIA_ERROR);
    }

    public MediaException(String message) {
        super(message);
        setErrorType(ErrorType.MEDIA_ERROR);
    }
}
