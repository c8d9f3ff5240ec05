package com.bellemex.internal.interfaces;

/**
 * The commands an ad page can call on its "ad" JavaScript interface.
 */
public interface AdJavaScriptHandler {

	void playAudioJS(String location, String type);

	void pauseAudioJS(String type);

	void playVideoJS(String location, String clickUrl, String autoplay, String controls, String width,
			String height);

	void closeJS();

	void collapseJS();

	void expandJS();
}
