/*
 * Enumerates three media cache states, including NO_MEDIA.
 */
package com.bellemex.adspace.model;

public enum MediaCacheState {
    NO_MEDIA,
    MEDIA_CACHED,
    MEDIA_NOT_CACHED;
}
