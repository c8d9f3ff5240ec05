package com.bellemex.adcontrol;

import android.util.AttributeSet;

import com.bellemex.AdSpace;

/**
 * A delegate class to encapsulate construction of the AdSpaceView object.
 */
public class ViewFactory {

	/**
	 * Builds the view from layout XML attributes; the other overload builds it from explicit
	 * settings instead.
	 */
	public AdSpaceView fromAttributes(AdSpace adSpace, AttributeSet attributeSet) {
		return new AdSpaceView(adSpace, attributeSet);
	}
	
	public AdSpaceView create(AdSpace adSpace, String sid, boolean autoStart, boolean autoUpdate,
			boolean gpsEnabled) {
		return new AdSpaceView(adSpace, sid, autoStart, autoUpdate, gpsEnabled);
	}
	
}
