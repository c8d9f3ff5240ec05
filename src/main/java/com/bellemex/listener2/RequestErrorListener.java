/*
 * Receives a failed request's source object, error type, message and underlying exception.
 */
package com.bellemex.listener2;

import com.bellemex.error.ErrorType;

public interface RequestErrorListener {

    void onRequestFailed(Object source, ErrorType errorType, String message, Exception error);
}
