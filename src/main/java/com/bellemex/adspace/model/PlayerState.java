/*
 * Enumerates player states; UNDEFINED precedes RESUMED and PAUSED.
 */
package com.bellemex.adspace.model;

public enum PlayerState {
    UNDEFINED,
    RESUMED,
    PAUSED;
}
