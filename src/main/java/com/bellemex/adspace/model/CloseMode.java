/*
 * Enumerates the two close modes, COLLAPSE and DESTROY.
 */
package com.bellemex.adspace.model;

public enum CloseMode {
    COLLAPSE,
    DESTROY;
}
