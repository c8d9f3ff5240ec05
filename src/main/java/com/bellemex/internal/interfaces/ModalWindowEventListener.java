package com.bellemex.internal.interfaces;

import com.bellemex.internal.ad.ModalTracker;

/**
 * Told when the first modal window opens and when the last one closes.
 */
public interface ModalWindowEventListener {

	void onModalPresenting(ModalTracker tracker);

	void onModalDismissed(ModalTracker tracker);
}
