package com.bellemex.internal.interfaces;

/**
 * Told on each window focus change whether the screen is on.
 */
public interface ScreenLockListener {

	void onLocked(boolean screenOn);
}
