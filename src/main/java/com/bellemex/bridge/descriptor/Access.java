package com.bellemex.bridge.descriptor;

/**
 * Whether scripts may set a property (READ_WRITE) or only see it change (READ_ONLY).
 */
public enum Access {
    READ_WRITE, READ_ONLY
}
