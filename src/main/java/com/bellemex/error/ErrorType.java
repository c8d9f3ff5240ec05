package com.bellemex.error;

/**
 * Error types of the SDK.
 */
public enum ErrorType {
    /**
     * SDK specific runtime errors
     */
    SDK_ERROR("SDK_ERROR"),

    /**
     * Network connectivity issues
     */
    NETWORK_ERROR("NETWORK_ERROR"),

    ICS_PARSE_ERROR("ICS_PARSE_ERROR"),

    /**
     * Media related errors
     */
    MEDIA_ERROR("MEDIA_ERROR"),

    /**
     * Permission specific errors.
     */
    PERMISSIONS_ERROR("PERMISSIONS_ERROR"),

    LAYOUT_ERROR("LAYOUT_ERROR"),

    DEPRECATED_SDK_ERROR("DEPRECATED_SDK_ERROR"),

    /**
     * Too many concurrent requests to the server.
     */
    CONNECTION_LIMIT_ERROR("CONNECTION_LIMIT_ERROR"),

    HTTP_ERROR("HTTP_ERROR"),

    JSON_PARSE_ERROR("JSON_PARSE_ERROR");


    /**
     * toString returns this code. Each code equals its constant's name, so toString and name()
     * give the same text.
     */
    private String code;
    private ErrorType(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return code;
    }
}
