/*
 * Each method maps one MRAID call from the page to native code. Arguments arrive as strings, and
 * the two methods with return values hand them straight back to the script.
 */
package com.bellemex.internal.interfaces;

/**
 * The MRAID commands the hosted mraid.js calls on the "ws_ad" JavaScript interface.
 */
public interface MraidScriptHandler {

	void mraid_createCalendarEntry(String parameters);

	void mraid_close();

	void mraid_expand(String url);

	String mraid_getCurrentPosition();

	int mraid_getOrientation();

	void mraid_log(String message);

	void mraid_open(String url);

	void mraid_playVideo(String url);

	void mraid_resize();

	void mraid_setExpandProperties(String properties);

	void mraid_setOrientationProperties(String properties);

	void mraid_setResizeProperties(String properties, String customClose);

	void mraid_storePicture(String url);
}
