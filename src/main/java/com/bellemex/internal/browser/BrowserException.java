/*
 * Checked exception that carries an error code and an optional detail for browser failures;
 * describe() turns it into the message sent back to script.
 */
package com.bellemex.internal.browser;

public class BrowserException extends Exception {
    private String message = "";
    private ErrorCode errorCode = ErrorCode.OK;
    private String detail = "";

    public BrowserException() {
    }

    public BrowserException(ErrorCode code) {
        errorCode = code;
    }

    public String describe() {
        String description;

        // Only INITIALIZATION_ERROR produces text, with the detail appended; OK describes as an
        // empty string.
        switch (errorCode) {
            case INITIALIZATION_ERROR: {
                description = "WSInternal browser Initialization failed. " + detail;
                break;
            }
            default:
                description = "";
        }

        return description;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public enum ErrorCode {
        OK,
        INITIALIZATION_ERROR,
    }
}
