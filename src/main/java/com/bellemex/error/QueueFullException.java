package com.bellemex.error;

/**
 * Exception for when the queue is full
 */
public class QueueFullException extends SdkException {

    /**
     * Typed SDK_ERROR, not CONNECTION_LIMIT_ERROR.
     */
    public QueueFullException() {
        super("Queue is full.");
        setErrorType(ErrorType.SDK_ERROR);
    }
}
