package com.bellemex.core.message.error;

/**
 * Kinds of failure of an incoming call; the name is sent as the error name and the code as its
 * code.
 */
public enum ErrorInfo {
    PARSE_ERROR(-32700),
    INVALID_MESSAGE(-32600),
    METHOD_NOT_FOUND(-32601),
    INVALID_PARAMS(-32602),
    INTERNAL_ERROR(-32603),
    CLASS_NOT_FOUND(-32000),
    INSTANCE_NOT_FOUND(-32001),
    PROPERTY_NOT_WRITABLE(-32002);

    private final int code;

    ErrorInfo(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
