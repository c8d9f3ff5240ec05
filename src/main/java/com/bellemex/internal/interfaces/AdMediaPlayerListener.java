package com.bellemex.internal.interfaces;

/**
 * Told by a media player when playback starts, pauses, stops, completes or fails.
 */
public interface AdMediaPlayerListener {

	void onError(int error, int extra);

	void onComplete();

	void onPause();

	/**
	 * @param preCached true when the media plays from the local cache
	 */
	void onStart(boolean preCached);

	void onStop();
}
