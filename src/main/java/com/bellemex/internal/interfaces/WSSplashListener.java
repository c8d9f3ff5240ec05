package com.bellemex.internal.interfaces;

/**
 * Told when the splash dialog starts closing and when it has closed.
 */
public interface WSSplashListener {

	void onSplashClosed();

	void onSplashClosing();
}
