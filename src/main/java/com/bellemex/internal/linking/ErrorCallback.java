package com.bellemex.internal.linking;

/**
 * An implementation of this interface receives a value together with an optional exception.
 */
public interface ErrorCallback {

    /**
     * In this package it also delivers an identifier, with message holding the id and e null.
     */
    void onError(String message, Exception e);
}
