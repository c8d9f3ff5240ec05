/*
 * Enumerates view positions UP, DOWN and FULLSCREEN.
 */
package com.bellemex.adspace.model;

public enum ViewPosition {
	UP,
	DOWN,
	FULLSCREEN;
}
