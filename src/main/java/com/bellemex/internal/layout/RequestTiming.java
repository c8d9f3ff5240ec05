/*
 * Times one request: start and stop each take the current wall-clock time in milliseconds, and
 * getElapsedMillis subtracts them; the request ID and a Status are kept alongside.
 */
package com.bellemex.internal.layout;

import java.util.Date;

/**
 * Keeps track of Time Spent
 */
public class RequestTiming {

    private String requestId;

    private long startTime = 0;

    private long endTime = 0;

    private Status status = Status.UNKNOWN;

    public RequestTiming() {
    }

    public void start() {
        startTime = (new Date()).getTime();
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void stop() {
        endTime = (new Date()).getTime();
    }

    /**
     * Nothing checks call order. Before start and stop this returns 0, and after only start it is
     * negative, e.g. start at 5,000 with no stop gives 0 - 5,000 = -5,000.
     */
    public long getElapsedMillis() {
        return endTime - startTime;
    }

    public String getRequestId() {
        return requestId;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * toString returns the label, which equals the constant name except for the three HTTP values,
     * e.g. HTTP_FORBIDDEN prints as HTTP_403.
     */
    public enum Status {
        OK("OK"),
        OFFLINE("OFFLINE"),
        TIMEOUT("TIMEOUT"),
        JSON_PARSE_ERROR("JSON_PARSE_ERROR"),
        HTTP_BAD_GATEWAY("HTTP_502"),
        HTTP_NOT_IMPLEMENTED("HTTP_501"),
        HTTP_FORBIDDEN("HTTP_403"),
        ERROR("ERROR"),
        UNKNOWN("UNKNOWN");

        private String label;

        Status(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return this.label;
        }
    }
}
