/*
 * Enumerates two load states, READY and IN_PROGRESS.
 */
package com.bellemex.adspace.model;

public enum LoadState {
    READY,
    IN_PROGRESS;
}
