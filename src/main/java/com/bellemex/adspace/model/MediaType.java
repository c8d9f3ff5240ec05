/*
 * Enumerates the two media kinds, AUDIO and VIDEO.
 */
package com.bellemex.adspace.model;

public enum MediaType{
	AUDIO,
	VIDEO;
}
