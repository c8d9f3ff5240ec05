package com.bellemex.internal.interfaces;

/**
 * Told when the user closes an ad with its close button.
 */
public interface OnAdCloseListener {

	void onAdClose();
}
