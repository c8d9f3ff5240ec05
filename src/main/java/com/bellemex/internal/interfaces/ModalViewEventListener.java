package com.bellemex.internal.interfaces;

/**
 * Told when a modal view over the ad is shown and when it is dismissed.
 */
public interface ModalViewEventListener {

	void onModalViewShown();

	void onModalViewDismissed();
}
