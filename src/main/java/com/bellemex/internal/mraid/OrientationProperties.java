/*
 * Orientation settings that MraidController changes in place.
 */
package com.bellemex.internal.mraid;

/**
 * Orientation properties.
 */
public class OrientationProperties {
	public boolean allowOrientationChange = true;
	public MraidController.OrientationMode forceOrientation = MraidController.OrientationMode.NONE;
}
