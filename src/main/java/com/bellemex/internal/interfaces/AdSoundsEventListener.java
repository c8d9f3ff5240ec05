package com.bellemex.internal.interfaces;

import com.bellemex.AdSpace;

/**
 * Told before an ad space performs its end action.
 */
public interface AdSoundsEventListener {

	void onPerformAdEndAction(AdSpace adSpace);
}
