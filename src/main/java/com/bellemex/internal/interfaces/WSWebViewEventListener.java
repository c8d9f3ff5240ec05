package com.bellemex.internal.interfaces;

/**
 * Told by the ad web view when its page has fully loaded and when a calendar link is tapped.
 */
public interface WSWebViewEventListener {

	void onUrlFullyLoaded();

	void onCalendarAdClicked(String url, String content);
}
